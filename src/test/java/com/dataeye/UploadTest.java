/*
 * Checks SdkCore.upload against the agenda log table. A successful upload sends the stored events
 * with the app id and deletes them. A failed upload leaves them in the table.
 */
package com.dataeye;

import static org.junit.Assert.*;

import com.dataeye.support.SdkCore;
import com.dataeye.tracking.sdk.core.SdkLauncher;
import com.dataeye.tracking.sdk.core.runtime.EventTracker;
import com.dataeye.tracking.sdk.core.runtime.LoopScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends TrackingTestBase {

	@Before
	public void initWithoutLoop() throws Exception {
		SdkLauncher.init(app, "app-up", "ch");
		// Stopping the loop leaves only the explicit uploads below, so no timed upload runs
		// between the steps.
		LoopScheduler.stopLoop();
		// Flushes the init event and then clears the server's record, so each check starts with an
		// empty table.
		SdkCore.upload(true);
		StandInServer.received.clear();
	}

	@Test
	public void uploadSendsStoredEventsAndRemovesThem() throws Exception {
		EventTracker.trackEvent("level_up");
		// trackEvent stores exactly one row, which is uploaded next.
		assertEquals(1, rows("dataeye_agenda_log").size());

		SdkCore.upload(true);

		assertTrue(StandInServer.lastQuery("/upload").get("data").contains("level_up"));
		assertEquals("app-up", StandInServer.lastQuery("/upload").get("appId"));
		// Rows are deleted only after the upload has succeeded.
		assertTrue(rows("dataeye_agenda_log").isEmpty());
	}

	@Test
	public void failedUploadKeepsEvents() throws Exception {
		EventTracker.trackEvent("level_up");
		// With the server stopped, the upload fails; the finally block starts it again so that
		// later checks have a server.
		StandInServer.stop();
		try {
			SdkCore.upload(true);
		} finally {
			StandInServer.start();
		}
		assertEquals(1, rows("dataeye_agenda_log").size());
	}
}
