/*
 * Checks SdkLauncher.init. A valid app id and channel store the config, create a 32-character uid,
 * log the init event, send an echo request and, after the loop's first interval, upload that
 * event. An empty app id or channel leaves the SDK uninitialised.
 */
package com.dataeye;

import static org.junit.Assert.*;

import com.dataeye.tracking.sdk.core.SdkConfig;
import com.dataeye.tracking.sdk.core.SdkLauncher;
import com.dataeye.tracking.sdk.core.runtime.DeviceIdentity;
import com.dataeye.tracking.sdk.core.runtime.LoopScheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkLauncherTest extends TrackingTestBase {

	@Test
	public void initKeepsConfigTracksInitAndSendsEcho() throws Exception {
		SdkLauncher.init(app, "app-1", "channel-1");

		assertTrue(SdkLauncher.initialized);
		assertEquals("app-1", SdkConfig.appId);
		assertEquals("channel-1", SdkConfig.channelId);
		assertEquals("1.0.0", SdkConfig.appVersion);
		// The device uid is expected to be exactly 32 characters long.
		assertEquals(32, DeviceIdentity.getUid().length());
		List<String> events = rows("dataeye_agenda_log");
		// The init event has to be the first row that init writes to the agenda log table.
		assertTrue(events.toString(), events.get(0).contains("\"eventId\":\"_DESelf_Sdk_Init\""));
		// Waits up to 5 seconds for the echo request, which carries the app id and the same uid.
		Map<String, String> echo = awaitQuery("/echo", 5000);
		assertEquals("app-1", echo.get("appId"));
		assertEquals(DeviceIdentity.getUid(), echo.get("uid"));
	}

	@Test
	public void loopUploadsTheInitEventWithTheInstallsUidAfterItsFirstInterval() throws Exception {
		SdkLauncher.init(app, "app-loop", "ch");
		// Waiting for the queue makes sure the init event is stored before the loop's first run.
		awaitQueue();
		// Moving the main looper 1 second past fastIntervalMs triggers the loop's first upload.
		ShadowLooper.idleMainLooper(LoopScheduler.fastIntervalMs + 1000, TimeUnit.MILLISECONDS);
		Map<String, String> upload = awaitQuery("/upload", 5000);
		assertTrue(upload.toString(), upload.get("data").contains("\"eventId\":\"_DESelf_Sdk_Init\""));
		assertEquals(DeviceIdentity.getUid(), upload.get("uid"));
		assertEquals(32, upload.get("uid").length());
	}

	@Test
	public void emptyAppIdOrChannelLeavesItUninitialised() {
		// Each empty argument is checked on its own, and each one keeps initialized false.
		SdkLauncher.init(app, "", "channel-1");
		assertFalse(SdkLauncher.initialized);
		SdkLauncher.init(app, "app-2", "");
		assertFalse(SdkLauncher.initialized);
	}
}
