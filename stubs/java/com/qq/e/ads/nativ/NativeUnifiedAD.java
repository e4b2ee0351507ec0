/* Stand-in for the GDT ad SDK (not served here): called members only. Loads answer on the main thread; an empty placement id is no ad; ads carry image URLs on the stand-in image host. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Self-rendered ads: binding an ad to its container exposes it; a click on a bound view is its click. */
public class NativeUnifiedAD {
	private final String posId;
	private final NativeADUnifiedListener listener;

	public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
		this.posId = posId;
		this.listener = listener;
	}

	public void loadData(final int count) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (posId == null || posId.length() == 0) {
					listener.onNoAD(new AdError(5004, "no ad"));
					return;
				}
				List<NativeUnifiedADData> ads = new ArrayList<NativeUnifiedADData>();
				for (int i = 0; i < count; i++) {
					ads.add(new Data());
				}
				listener.onADLoaded(ads);
			}
		});
	}

	private class Data implements NativeUnifiedADData {
		private NativeADEventListener eventListener;

		public String getTitle() {
			return "GDT splash " + posId;
		}

		public String getDesc() {
			return "GDT splash description " + posId;
		}

		public String getImgUrl() {
			return NativeAD.IMAGE_HOST + posId + ".png";
		}

		public List<String> getImgList() {
			return Collections.singletonList(getImgUrl());
		}

		public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
				List<View> clickViews) {
			for (View view : clickViews) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (eventListener != null) {
							eventListener.onADClicked();
						}
					}
				});
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (eventListener != null) {
						eventListener.onADExposed();
					}
				}
			});
		}

		public void setNativeAdEventListener(NativeADEventListener listener) {
			eventListener = listener;
		}
	}
}
