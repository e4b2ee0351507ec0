/* Stand-in for the GDT ad SDK (not served here): called members only. Loads answer on the main thread; an empty placement id is no ad; ads carry image URLs on the stand-in image host. */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
	void onADExposed();

	void onADClicked();

	void onADError(AdError error);

	void onADStatusChanged();
}
