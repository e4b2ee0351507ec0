/* Stand-in for the GDT ad SDK (not served here): called members only. Loads answer on the main thread; an empty placement id is no ad; ads carry image URLs on the stand-in image host. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
	public static final String IMAGE_HOST = "http://img.ads.example/ad/";

	public interface NativeAdListener {
		void onADLoaded(List<NativeADDataRef> list);

		void onNoAD(AdError error);

		void onADError(NativeADDataRef ad, AdError error);

		void onADStatusChanged(NativeADDataRef ad);
	}

	private final String posId;
	private final NativeAdListener listener;

	public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
		this.posId = posId;
		this.listener = listener;
	}

	/**
	 * In this stub loadAD makes no network request and always answers with exactly count ads, or
	 * onNoAD for an empty id, unlike the GDT SDK, which fetches ads from its server.
	 */
	public void loadAD(final int count) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (posId == null || posId.length() == 0) {
					listener.onNoAD(new AdError(5004, "no ad"));
					return;
				}
				List<NativeADDataRef> ads = new ArrayList<NativeADDataRef>();
				for (int i = 0; i < count; i++) {
					ads.add(new Data());
				}
				listener.onADLoaded(ads);
			}
		});
	}

	private class Data implements NativeADDataRef {
		public String getTitle() {
			return "GDT ad " + posId;
		}

		public String getDesc() {
			return "GDT ad description " + posId;
		}

		public String getIconUrl() {
			return IMAGE_HOST + posId + "-icon.png";
		}

		public String getImgUrl() {
			return IMAGE_HOST + posId + ".png";
		}

		public void onExposured(View view) {
			Log.i("NativeAD", "exposure " + posId);
		}

		public void onClicked(View view) {
			Log.i("NativeAD", "click " + posId);
		}
	}
}
