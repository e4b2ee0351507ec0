/*
 * Brings up each part of the SDK in onCreate in a fixed order (tracking core, crash handler,
 * online parameters, WeChat, then the Baidu ad agent) and prints what each one reports. The ad
 * part loads an interstitial and posts a task on the main looper's Handler. After 1000 ms that
 * task prints the ADManager statuses for the ad's id, opens the ad and prints them again, so the
 * two lists show what the load and the open each added.
 */
package com.dataeye.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.dataeye.support.ConfigParams;
import com.dataeye.support.CrashHandler;
import com.dataeye.support.SdkCore;
import com.dataeye.tracking.sdk.core.SdkLauncher;
import com.dataeye.tracking.sdk.core.runtime.DeviceIdentity;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.ADAgents.BaiduMobAgent;
import com.ralbeFen.WeChat.WeChatApi;

/** The example game: starts the SDK's parts on create and prints what each gave back. */
public class ExampleGameActivity extends Activity {

	private static void print(String line) {
		System.out.println("[example] " + line);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SdkCore.init(this, "example-app");
		print("tracking initialised: " + SdkLauncher.initialized + ", uid: " + DeviceIdentity.getUid());

		CrashHandler.init(this);
		print("crash handler installed: " + (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler));

		ConfigParams.update(false, () -> print("config params: " + ConfigParams.configParams));

		WeChatApi.getInstance().init(this, success -> print("WeChat init: " + success + ", app id " + WeChatApi.APP_ID));

		final BaiduMobAgent ads = new BaiduMobAgent();
		ads.init(this);
		ads.loadAdSource(new ADSourceParam("example-baidu-app"));
		final ADParam plaque = new ADParam("example-interstitial", null);
		ads.loadIntersitial(plaque);
		// The 1000 ms delay lets the load report its status before the list is read; RunExample
		// advances the main looper 2000 ms in all, so this task runs inside the test.
		new Handler().postDelayed(() -> {
			print("interstitial after load: " + ADManager.getInstance().getStatuses(plaque.getId()));
			ads.openIntersitial(plaque);
			print("interstitial after open: " + ADManager.getInstance().getStatuses(plaque.getId()));
		}, 1000);
	}
}
