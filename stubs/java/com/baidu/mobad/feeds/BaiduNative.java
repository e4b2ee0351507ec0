/* Stand-in for the Baidu native (feeds) SDK (not served here): called members only. Requests answer on the main thread; an empty placement id fails; an ad carries image URLs on the stand-in image host. */
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.util.Collections;

public class BaiduNative {
	/** the stand-in image host that the stand-in server answers */
	public static final String IMAGE_HOST = "http://img.ads.example/ad/";
	private static final long VALID_MILLIS = 30 * 60 * 1000;

	public interface BaiduNativeNetworkListener {
		void onNativeFail(NativeErrorCode errorCode);

		void onNativeLoad(java.util.List<NativeResponse> responses);
	}

	private final String placeId;
	private final BaiduNativeNetworkListener listener;

	public BaiduNative(Context context, String placeId, BaiduNativeNetworkListener listener) {
		this.placeId = placeId;
		this.listener = listener;
	}

	public void makeRequest(RequestParameters parameters) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (placeId == null || placeId.length() == 0) {
					listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
				} else {
					listener.onNativeLoad(Collections.<NativeResponse> singletonList(new Response()));
				}
			}
		});
	}

	private class Response implements NativeResponse {
		private final long loadedAt = SystemClock.elapsedRealtime();

		public String getTitle() {
			return "Ad title " + placeId;
		}

		public String getDesc() {
			return "Ad description " + placeId;
		}

		public String getIconUrl() {
			return IMAGE_HOST + placeId + "-icon.png";
		}

		public String getImageUrl() {
			return IMAGE_HOST + placeId + ".png";
		}

		public boolean isAdAvailable(Context context) {
			return SystemClock.elapsedRealtime() - loadedAt < VALID_MILLIS;
		}

		public void recordImpression(View view) {
			Log.i("BaiduNative", "impression " + placeId);
		}

		public void handleClick(View view) {
			Log.i("BaiduNative", "click " + placeId);
		}
	}
}
