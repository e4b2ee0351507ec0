package com.norneVio;

import android.app.Activity;

/**
 * 开屏页管理
 */
public class SplashManager {
	private static final SplashManager instance = new SplashManager();

	public static SplashManager getInstance() {
		return instance;
	}

	/** leaves the splash screen for the game, back to the activity that opened it */
	public void onEnterMainActivity(Activity splash) {
		// Only finishes the splash; no activity is started here.
		splash.finish();
	}
}
