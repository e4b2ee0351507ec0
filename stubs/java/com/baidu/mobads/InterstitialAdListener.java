/* Stand-in for the Baidu mobads SDK (not served here): called members only. Loads call back on the main thread; an empty placement id fails. */
package com.baidu.mobads;

public interface InterstitialAdListener {
	void onAdReady();

	void onAdPresent();

	void onAdClick(InterstitialAd ad);

	void onAdDismissed();

	void onAdFailed(String reason);
}
