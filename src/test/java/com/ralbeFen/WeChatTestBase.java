package com.ralbeFen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.dataeye.TrackingTestBase;
import com.dataeye.game.wxapi.WXEntryActivity;
import com.dataeye.game.wxapi.WXPayEntryActivity;
import com.ralbeFen.WeChat.WeChatApi;
import com.ralbeFen.WeChat.WeChatPayApi;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * The game activity with fresh WeChat singletons, and the WeChat app's side: installing the app with WeChat's
 * public signature, reading the requests it was sent, and answering them through the game's wxapi activities.
 */
public abstract class WeChatTestBase extends TrackingTestBase {

	/**
	 * A new activity is built before each test; awaitRequest reads the activities that this one
	 * started.
	 */
	protected Activity game;

	@Before
	public void freshWeChat() throws Exception {
		set(WeChatApi.class, "mInstance", null);
		set(WeChatPayApi.class, "mInstance", null);
		WeChatApi.APP_ID = WeChatApi.APP_SECRET = WeChatApi.MCH_ID = WeChatApi.API_KEY = WeChatApi.NOTIFYURL = "";
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	protected void installWeChat() throws Exception {
		// The signature is read from the opensdk's own WX_APP_SIGNATURE field by reflection, so
		// the installed package carries exactly the value the SDK holds, with no copy kept in the
		// test.
		Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		signature.setAccessible(true);
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] { new Signature((String) signature.get(null)) };
		shadowOf(app.getPackageManager()).installPackage(wechat);
	}

	/** the extras of the next request the game sends to WeChat (sends run after a short delay), null if none */
	protected Bundle awaitRequest(long maxMillis) throws InterruptedException {
		// This uses a wall-clock deadline. The loop idles the main looper and polls every 20 ms
		// until maxMillis has passed, so a request started after that is not seen.
		long end = System.currentTimeMillis() + maxMillis;
		for (Intent sent; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity takes the intent off Robolectric's queue, so the next call
			// returns the following request, not this one again.
			if ((sent = shadowOf(game).getNextStartedActivity()) != null) {
				return sent.getExtras();
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** waits until the online WeChat parameters are set and saved (asked for on init), returns the saved answer */
	protected String awaitOnlineParameters() throws InterruptedException {
		String saved = "";
		// The loop runs at most 250 rounds of 20 ms, about 5 seconds. If nothing was saved by
		// then, it returns "".
		for (int i = 0; i < 250 && saved.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			saved = game.getSharedPreferences("ralbeFenPrefsFile", Context.MODE_PRIVATE).getString("WeChatApi", "");
		}
		return saved;
	}

	/** waits until a callback filled the answer, running the main looper meanwhile */
	protected static void awaitAnswer(String[] answer) throws InterruptedException {
		// This has the same bound of about 5 seconds. If no callback came, answer[0] stays null,
		// and the caller has to check it.
		for (int i = 0; i < 250 && answer[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** WeChat answering through the game's entry activity (WXPayEntryActivity for pay answers) */
	protected void answer(BaseResp resp, boolean pay) {
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		Class<? extends Activity> entry = pay ? WXPayEntryActivity.class : WXEntryActivity.class;
		args.targetClassName = entry.getName();
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.content = "weixin://sendresp";
		MMessageActV2.send(app, args);
		// Under Robolectric, send only records the started intent. The intent is taken back, the
		// token extra is added, and the entry activity is built from it by hand so that it
		// actually runs and handles the response.
		Intent reply = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
		Robolectric.buildActivity(entry, reply).setup();
		// This runs what the entry activity posted, so that work has run by the time answer
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
