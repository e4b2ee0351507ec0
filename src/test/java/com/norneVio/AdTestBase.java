/*
 * Base for ad-agent tests. Before each test it starts tracking for app id app-ads, stops the
 * scheduler loop and builds a game activity. Its helpers read an ad's recorded statuses from
 * ADManager, run the main looper, and find the views that ads add to a dialog or to the activity.
 */
package com.norneVio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.dataeye.TrackingTestBase;
import com.dataeye.tracking.sdk.core.SdkLauncher;
import com.dataeye.tracking.sdk.core.runtime.LoopScheduler;

import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A game activity with tracking started, and helpers to follow an ad's statuses. */
public abstract class AdTestBase extends TrackingTestBase {

	protected Activity game;

	@Before
	public void startGame() {
		SdkLauncher.init(app, "app-ads", "ch");
		LoopScheduler.stopLoop();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	protected static List<String> statuses(ADParam param) {
		// Statuses are fetched by the param's getId, so a test must keep the same ADParam object
		// to follow one ad.
		return ADManager.getInstance().getStatuses(param.getId());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** runs the main looper until the ad reports the status (pictures load on other threads) */
	protected static void idleUntil(ADParam param, String status) throws InterruptedException {
		// The loop gives up after 200 rounds of 25 ms, about five seconds, and returns without
		// failing. The caller's own assertion then reports the missing status.
		for (int i = 0; i < 200 && !statuses(param).contains(status); i++) {
			Thread.sleep(25);
			idle();
		}
	}

	protected static ViewGroup dialogContent() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ShadowDialog.getLatestDialog is the most recently created dialog, so this must be called
		// right after the open that showed it.
		return (ViewGroup) dialog.findViewById(android.R.id.content);
	}

	protected ViewGroup lastContentChild() {
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		// Tests call this right after loadBanner and take the newest child of the content view as
		// that banner's container.
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}
}
