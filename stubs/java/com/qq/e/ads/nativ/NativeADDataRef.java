/* Stand-in for the GDT ad SDK (not served here): called members only. Loads answer on the main thread; an empty placement id is no ad; ads carry image URLs on the stand-in image host. */
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
	String getTitle();

	String getDesc();

	String getIconUrl();

	String getImgUrl();

	void onExposured(View view);

	void onClicked(View view);
}
