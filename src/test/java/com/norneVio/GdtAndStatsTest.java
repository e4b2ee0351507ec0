/*
 * Tests the GDT native agent's interstitial and splash, the GDT NativePlaqueLoader, statistics
 * written by ADManager.onADTJ into the tracked-events table, and the text shrinking done by
 * AutoAdjustSizeTextView. The ad tests follow ADParam status lists, as the Baidu tests do. The
 * splash tests build the activity from the intent the agent started, then use looper time and
 * clicks on the countdown view to drive it.
 */
package com.norneVio;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norneVio.ADAgents.GDTNativeAgent;
import com.norneVio.ADAgents.GDTNativeRendererSplashActivity;
import com.norneVio.BaiduUtils.AutoAdjustSizeTextView;
import com.norneVio.GDTnativeAD.NativePlaqueLoader;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GdtAndStatsTest extends AdTestBase {

	private GDTNativeAgent agent() {
		GDTNativeAgent agent = new GDTNativeAgent();
		agent.init(game);
		agent.loadAdSource(new ADSourceParam("gdt-app"));
		return agent;
	}

	@Test
	public void nativeInterstitialLoadOpenClickCloseAndNoAd() throws Exception {
		GDTNativeAgent agent = agent();
		ADParam plaque = new ADParam("gdt-plaque", null);
		agent.loadIntersitial(plaque);
		idleUntil(plaque, "loadSuccess");
		agent.openIntersitial(plaque);
		FrameLayout frame = (FrameLayout) ((ViewGroup) dialogContent().getChildAt(0)).getChildAt(0);
		frame.getChildAt(0).performClick();
		// Clicking the first child records clicked, and clicking the second closes the plaque.
		// opened and openSuccess were already recorded by openIntersitial.
		frame.getChildAt(1).performClick();
		assertEquals(asList("loadSuccess", "opened", "openSuccess", "clicked", "closed"), statuses(plaque));

		// An empty code makes the load fail after one idle, with no picture to wait for.
		ADParam noAd = new ADParam("", null);
		agent.loadIntersitial(noAd);
		idle();
		assertEquals(asList("loadFail"), statuses(noAd));
	}

	@Test
	public void nativePlaqueLoaderShowsAgainAfterClose() throws Exception {
		// The listener maps each callback onto this param, so the second showAD after cancleAD
		// appears as a second openSuccess.
		final ADParam load = new ADParam("gdt-plaque", null);
		NativePlaqueLoader loader = new NativePlaqueLoader(game, "gdt-app", "gdt-plaque");
		loader.loadInProcess(new NativePlaqueLoader.DialogADListener() {
			public void onADLoaded(NativePlaqueLoader ad) { load.setStatusLoadSuccess(); }
			public void onADPresent(NativePlaqueLoader ad) { load.openSuccess(); }
			public void onADClosed(NativePlaqueLoader ad) { load.setStatusClosed(); }
			public void onADError(NativePlaqueLoader ad, int errorCode, String errorMsg) {}
			public void onADClicked(NativePlaqueLoader ad) {}
		});
		idleUntil(load, "loadSuccess");
		loader.showAD();
		loader.cancleAD();
		loader.showAD();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(asList("loadSuccess", "openSuccess", "closed", "openSuccess"), statuses(load));
	}

	private GDTNativeRendererSplashActivity openSplash(GDTNativeAgent agent, ADParam param) {
		agent.openSplash(param);
		Intent intent = shadowOf(game).getNextStartedActivity();
		// Only create() is run on the splash activity, and the test idles the looper itself
		// afterwards.
		return Robolectric.buildActivity(GDTNativeRendererSplashActivity.class, intent).create().get();
	}

	@Test
	public void splashExposedThenCountdownLeavesOnce() {
		ADParam splash = new ADParam("gdt-splash", null);
		GDTNativeRendererSplashActivity screen = openSplash(agent(), splash);
		idle();
		assertEquals(asList("openSuccess"), statuses(splash));
		// Seven seconds of looper time let the countdown run out and the screen finish. A later
		// click on the countdown view must not add a second closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(screen.isFinishing());
		screen.findViewById(com.qq.e.R.id.countDownView).performClick();
		assertEquals(asList("openSuccess", "closed"), statuses(splash));
	}

	@Test
	public void splashSkippedBeforeExposureFailsAndMissingCodeLeaves() {
		ADParam splash = new ADParam("gdt-splash", null);
		GDTNativeRendererSplashActivity screen = openSplash(agent(), splash);
		View skip = screen.findViewById(com.qq.e.R.id.countDownView);
		// Skipping before the ad has been exposed records openFail and then closed, and finishes
		// the screen.
		skip.performClick();
		assertTrue(screen.isFinishing());
		assertEquals(asList("openFail", "closed"), statuses(splash));

		GDTNativeAgent noApp = new GDTNativeAgent();
		noApp.init(game);
		// With an empty app id the splash finishes at once, and openSuccess must never be
		// recorded.
		noApp.loadAdSource(new ADSourceParam(""));
		ADParam missing = new ADParam("gdt-splash", null);
		assertTrue(openSplash(noApp, missing).isFinishing());
		idle();
		assertFalse(statuses(missing).toString(), statuses(missing).contains("openSuccess"));
	}

	@Test
	public void statisticsAreTrackedEventsAlsoWithoutParam() throws Exception {
		// Each onADTJ call becomes a tracked event row holding the code and the type as a string,
		// here code stat-1 and type 2.
		ADManager.getInstance().onADTJ(new ADParam("stat-1", null), 2, 1);
		// A null param still writes an event, with an empty code.
		ADManager.getInstance().onADTJ(null, 0, 0);
		String events = rows("dataeye_agenda_log").toString();
		assertTrue(events, events.contains("\"code\":\"stat-1\"") && events.contains("\"type\":\"2\""));
		assertTrue(events, events.contains("\"code\":\"\""));
	}

	@Test
	public void autoAdjustShrinksOrWrapsLongTextDownToMinimum() {
		AutoAdjustSizeTextView view = new AutoAdjustSizeTextView(game);
		view.setSingleLine();
		view.setText("a fairly long advertisement description that will not fit");
		// The width fits only the first words. A single-line text that overflows it is switched to
		// two lines rather than cut.
		view.layout(0, 0, (int) view.getPaint().measureText("a fairly long advertisement") , 100);
		assertEquals(2, view.getMaxLines());
		// 2000 characters cannot fit even on two lines, so the text size is lowered and stops at
		// the minimum of 15.
		view.setText(new String(new char[2000]).replace('\0', 'w'));
		assertEquals(15f, view.getTextSize(), 0.01);
	}
}
