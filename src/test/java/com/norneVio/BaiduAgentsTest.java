/*
 * Drives the Baidu banner, interstitial, reward-video and splash agents, plus the native plaque
 * and banner views, inside a Robolectric game activity. Each test asserts the exact sequence of
 * statuses its ADParam records. A test loads, idles the main looper so posted callbacks run, then
 * opens, clicks, dismisses or presses back, and compares the status list. Native ads wait for
 * their picture with idleUntil. StandInServer is stopped in one test to force a picture load to
 * fail.
 */
package com.norneVio;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mobads.AdView;
import com.norneVio.ADAgents.BaiduMobAgent;
import com.norneVio.ADAgents.BaiduMobNativeAgent;
import com.norneVio.ADAgents.BaiduSplashActivity;
import com.norneVio.BaiduNativeAD.NativeBannerView;
import com.norneVio.BaiduNativeAD.NativePlaqueLoader;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BaiduAgentsTest extends AdTestBase {

	private BaiduMobAgent agent() {
		BaiduMobAgent agent = new BaiduMobAgent();
		agent.init(game);
		// The app id baidu-app given here is what the splash test later finds in the launch
		// intent.
		agent.loadAdSource(new ADSourceParam("baidu-app"));
		return agent;
	}

	@Test
	public void bannerOpensClosesAndStaysHiddenWhenReadyAfterClose() {
		BaiduMobAgent agent = agent();
		ADParam banner = new ADParam("banner-1", null);
		agent.loadBanner(banner);
		// The container is taken right after loadBanner, so it already exists before openBanner
		// fills it with an AdView.
		ViewGroup container = lastContentChild();
		agent.openBanner(banner);
		idle();
		assertTrue(container.getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(asList("loadSuccess", "openSuccess"), statuses(banner));

		agent.closeBanner(banner);
		// closeBanner empties the container with no idle in between, and closed becomes the third
		// status.
		assertEquals(0, container.getChildCount());
		assertEquals("closed", statuses(banner).get(2));

		// This banner is opened and closed before the looper runs. The container must end up
		// INVISIBLE, so a load that finishes after the close does not show it.
		ADParam late = new ADParam("banner-2", null);
		agent.openBanner(late);
		agent.closeBanner(new ADParam("banner-2", null));
		idle();
		assertEquals(View.INVISIBLE, container.getVisibility());
	}

	@Test
	public void interstitialLoadOpenClickDismissAndClickLimit() {
		// With a limit of one click, the single click below reaches it, and the next load of the
		// same code fails.
		ADManagerNative.setClickLimitNum(1);
		BaiduMobAgent agent = agent();
		ADParam plaque = new ADParam("plaque-1", null);
		agent.loadIntersitial(plaque);
		idle();
		agent.openIntersitial(plaque);
		// The first child of the dialog content is the ad view. Clicking it records clicked before
		// the dismiss records closed.
		dialogContent().getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertEquals(asList("loadSuccess", "openSuccess", "clicked", "closed"), statuses(plaque));

		ADParam limited = new ADParam("plaque-1", null);
		agent.loadIntersitial(limited);
		// Once the click limit is reached, loadFail is recorded immediately. Seven more seconds of
		// looper time must still leave loadFail as the last status.
		assertEquals(asList("loadFail"), statuses(limited));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals("loadFail", statuses(limited).get(statuses(limited).size() - 1));

		ADParam never = new ADParam("plaque-2", null);
		agent.openIntersitial(never);
		// Opening an interstitial that was never loaded records openFail alone, with no closed,
		// unlike the video case.
		assertEquals(asList("openFail"), statuses(never));
	}

	@Test
	public void rewardVideoParksSecondLoadAndSwallowsBackWhilePlaying() {
		BaiduMobAgent agent = agent();
		ADParam notReady = new ADParam("video-1", null);
		agent.openVideo(notReady);
		// Opening a video before any load records both openFail and closed, so a caller waiting
		// for closed still gets it.
		assertEquals(asList("openFail", "closed"), statuses(notReady));

		ADParam first = new ADParam("video-1", null);
		ADParam parked = new ADParam("video-1", null);
		agent.loadVideo(first);
		// A second load while the first is in flight is parked. It records nothing until the first
		// video has been shown and closed, and only then receives loadSuccess.
		agent.loadVideo(parked);
		idle();
		assertEquals(asList("loadSuccess"), statuses(first));
		assertTrue(statuses(parked).isEmpty());

		ADParam open = new ADParam("video-1", null);
		agent.openVideo(open);
		// Back is swallowed while the video dialog is up, and passed on again once it is
		// dismissed.
		assertTrue(agent.onBackPressed());
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertFalse(agent.onBackPressed());
		assertEquals(asList("openSuccess", "closed"), statuses(open));
		assertEquals(asList("loadSuccess"), statuses(parked));

		BaiduMobAgent noVideos = agent();
		noVideos.loadVideo(new ADParam("", null));
		idle();
		ADParam early = new ADParam("", null);
		noVideos.openVideo(early);
		// This reload after the failed open must not add anything to early's statuses.
		noVideos.loadVideo(new ADParam("", null));
		idle();
		assertEquals(asList("openFail", "closed"), statuses(early));
	}

	@Test
	public void splashShowsThenLeavesWhenDismissed() {
		BaiduMobAgent agent = agent();
		ADParam splash = new ADParam("splash-1", null);
		agent.openSplash(splash);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals("baidu-app", intent.getStringExtra("appid"));
		assertEquals("splash-1", intent.getStringExtra("code"));
		BaiduSplashActivity screen = Robolectric.buildActivity(BaiduSplashActivity.class, intent).setup().get();
		idle();
		assertEquals(asList("openSuccess"), statuses(splash));
		// Back is consumed but does not finish the splash. The screen leaves only after about
		// three seconds of looper time.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(screen.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(screen.isFinishing());

		// A splash launched with an empty code finishes during setup.
		Intent empty = new Intent(game, BaiduSplashActivity.class).putExtra("code", "");
		assertTrue(Robolectric.buildActivity(BaiduSplashActivity.class, empty).setup().get().isFinishing());
	}

	@Test
	public void nativeInterstitialShowsPlaqueAfterPictureAndCloses() throws Exception {
		BaiduMobNativeAgent agent = new BaiduMobNativeAgent();
		agent.init(game);
		ADParam plaque = new ADParam("native-1", null);
		agent.openIntersitial(plaque);
		// Opening before loading records only openFail. The same param is reused, so openFail
		// stays at the head of the list checked below.
		assertEquals(asList("openFail"), statuses(plaque));

		agent.loadIntersitial(plaque);
		idleUntil(plaque, "loadSuccess");
		agent.openIntersitial(plaque);
		FrameLayout frame = (FrameLayout) ((ViewGroup) dialogContent().getChildAt(0)).getChildAt(0);
		// The second child of the frame acts as the close control: clicking it appends closed
		// after opened and openSuccess.
		frame.getChildAt(1).performClick();
		assertEquals(asList("openFail", "loadSuccess", "opened", "openSuccess", "closed"), statuses(plaque));

		ADParam noPicture = new ADParam("native-2", null);
		StandInServer.stop();
		// The finally block restarts the server even if the wait fails, so later tests can load
		// pictures again.
		try {
			agent.loadIntersitial(noPicture);
			idleUntil(noPicture, "loadFail");
		} finally {
			StandInServer.start();
		}
		assertEquals(asList("loadFail"), statuses(noPicture));
	}

	@Test
	public void nativePlaqueLoaderOnASmallScreenShowsAgainAndReloads() throws Exception {
		// A 300 by 500 dp mdpi screen checks that the plaque still lays out on a small display.
		RuntimeEnvironment.setQualifiers("w300dp-h500dp-mdpi");
		// A one-slot array lets the listener write to whatever param load[0] holds now, so the
		// reload below is counted separately.
		final ADParam[] load = { new ADParam("native-3", null) };
		NativePlaqueLoader loader = new NativePlaqueLoader(game, "", "native-3");
		NativePlaqueLoader.DialogADListener listener = new NativePlaqueLoader.DialogADListener() {
			public void onADLoaded(NativePlaqueLoader ad) { load[0].setStatusLoadSuccess(); }
			public void onADPresent(NativePlaqueLoader ad) {}
			public void onADClicked(NativePlaqueLoader ad) {}
			public void onADClosed(NativePlaqueLoader ad) {}
			public void onADError(NativePlaqueLoader ad, int errorCode, String message) { load[0].setStatusLoadFail(); }
		};
		loader.loadInProcess(listener);
		idleUntil(load[0], "loadSuccess");
		assertEquals(asList("loadSuccess"), statuses(load[0]));
		loader.showAD();
		loader.cancleAD();
		// Show, cancel, then show again: the dialog must be showing afterwards, with a picture of
		// nonzero width in the frame's second child.
		loader.showAD();
		FrameLayout frame = (FrameLayout) ((ViewGroup) dialogContent().getChildAt(0)).getChildAt(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(((ImageView) frame.getChildAt(1)).getDrawable().getIntrinsicWidth() > 0);

		load[0] = new ADParam("native-3", null);
		loader.loadInProcess(listener);
		idleUntil(load[0], "loadSuccess");
		// Reloading the same loader leaves the frame at two children, so the new content replaces
		// views rather than adding more.
		assertEquals(2, frame.getChildCount());
	}

	@Test
	public void nativeBannerPlacedAtParamOrBottomClickedAndClosed() {
		BaiduMobNativeAgent agent = new BaiduMobNativeAgent();
		agent.init(game);
		// x and y in the param map become the container's left and top margins, and the banner
		// sits at the container's top.
		ADParam placed = new ADParam("nbanner-1", java.util.Map.of("x", "10", "y", "20"));
		agent.loadBanner(placed);
		ViewGroup container = lastContentChild();
		agent.openBanner(placed);
		idle();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
		assertEquals(asList(10, 20), asList(lp.leftMargin, lp.topMargin));
		NativeBannerView banner = (NativeBannerView) container.getChildAt(0);
		assertEquals(0, banner.getTop());
		banner.performClick();
		assertEquals(asList("loadSuccess", "clicked"), statuses(placed));
		agent.closeBanner(placed);
		assertEquals(0, container.getChildCount());

		// With an empty map, the container's gravity is bottom and centre-horizontal, and the
		// banner's bottom meets the container's bottom.
		ADParam bottom = new ADParam("nbanner-2", Collections.emptyMap());
		agent.loadBanner(bottom);
		agent.openBanner(bottom);
		idle();
		View bottomBanner = container.getChildAt(0);
		assertTrue(bottomBanner.getTop() > 0);
		assertEquals(container.getHeight(), bottomBanner.getBottom());
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
	}
}
