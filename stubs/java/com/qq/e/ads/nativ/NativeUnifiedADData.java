/* Stand-in for the GDT ad SDK (not served here): called members only. Loads answer on the main thread; an empty placement id is no ad; ads carry image URLs on the stand-in image host. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {
	String getTitle();

	String getDesc();

	String getImgUrl();

	List<String> getImgList();

	void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
			List<View> clickViews);

	void setNativeAdEventListener(NativeADEventListener listener);
}
