/*
 * Checks the crash handler, crash parameters, config updates, the notify loop and SdkCore.init
 * against StandInServer. A crash is stored and uploaded, and then passed to the handler that was
 * installed before. Config updates save their values, call back, and send the saved etag next
 * time. The notify loop uploads until it is cancelled. SdkCore.init starts launcher, loop and
 * upload together.
 */
package com.dataeye.support;

import static org.junit.Assert.*;

import android.app.Activity;

import com.dataeye.TrackingTestBase;
import com.dataeye.tracking.sdk.core.SdkLauncher;
import com.dataeye.tracking.sdk.core.runtime.LoopScheduler;
import com.dataeye.tracking.sdk.core.runtime.PrefsHelper;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashAndConfigTest extends TrackingTestBase {

	@Test
	public void uncaughtExceptionIsStoredUploadedAndHandedOn() throws Exception {
		SdkLauncher.init(app, "app-crash", "ch");
		LoopScheduler.stopLoop();
		// Saves the JVM's default handler so that the finally block can put it back.
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		// This handler records what it receives; it is what CrashHandler should pass the crash on
		// to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		set(CrashHandler.class, "instance", null);
		try {
			// With its instance cleared, CrashHandler installs itself over the recording handler
			// and keeps that handler to pass crashes on to.
			CrashHandler.init(Robolectric.buildActivity(Activity.class).get());
			RuntimeException boom = new IllegalStateException("boom");
			// Calls the installed handler directly, so no thread really dies.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			// The same Throwable object has to reach the earlier handler.
			assertSame(boom, handedOn[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
		// Once the queue has drained, the crash event has to be in the last upload, with the
		// exception's text.
		awaitQueue();
		String data = StandInServer.lastQuery("/upload").get("data");
		assertTrue(data, data.contains("_DESelf_Crash") && data.contains("java.lang.IllegalStateException: boom"));
	}

	@Test
	public void crashParamsTitleAndContent() {
		Throwable boom = new IllegalStateException("boom");
		// A non-empty title is used as given.
		Map given = CrashHandler.buildCrashParams("my title", boom);
		assertEquals("my title", given.get("title"));
		// An empty title is derived from the exception's string, encoded with HttpUtils.encode,
		// and the content starts with that string followed by the first stack frame.
		Map derived = CrashHandler.buildCrashParams("", boom);
		assertEquals(HttpUtils.encode("java.lang.IllegalStateException: boom"), derived.get("title"));
		assertTrue(((String) derived.get("content")).startsWith(HttpUtils.encode("java.lang.IllegalStateException: boom\n\tat ")));
	}

	@Test
	public void updateSavesConfigCallsBackAndSendsEtagNextTime() throws Exception {
		SdkLauncher.init(app, "app-cfg", "ch");
		// The first latch counts down on the global update callback, the second on the listener of
		// each update call.
		final CountDownLatch updated = new CountDownLatch(1);
		ConfigParams.setUpdateCallback(updated::countDown);
		final CountDownLatch[] listened = { new CountDownLatch(1) };
		ConfigParams.update(false, () -> listened[0].countDown());
		assertTrue(updated.await(20, TimeUnit.SECONDS));
		assertTrue(listened[0].await(20, TimeUnit.SECONDS));
		assertEquals("hello from the config server", ConfigParams.configParams.get("welcome"));
		// The config from the server sets the upload interval to 30000 ms, down from the 60000 ms
		// that the base class sets.
		assertEquals(30000L, SdkLauncher.uploadInterval);
		// The first request carries an empty etag, and a 32-character etag is saved after it.
		assertEquals("", StandInServer.lastQuery("/config/update").get("etag"));
		String etag = ConfigParams.getEtag();
		assertEquals(32, etag.length());

		listened[0] = new CountDownLatch(1);
		ConfigParams.update(false, () -> listened[0].countDown());
		assertTrue(listened[0].await(20, TimeUnit.SECONDS));
		// The second update sends back the etag saved by the first.
		assertEquals(etag, StandInServer.lastQuery("/config/update").get("etag"));

		ConfigParams.configParams = null;
		set(PrefsHelper.class, "prefs", null);
		// With the memory and the prefs cache cleared, loading has to restore the config from
		// storage.
		ConfigParams.loadConfigParams();
		assertEquals("hello from the config server", ConfigParams.configParams.get("welcome"));
	}

	@Test
	public void notifyLoopUploadsUntilCancelled() throws Exception {
		SdkLauncher.init(app, "app-notify", "ch");
		LoopScheduler.stopLoop();
		// A 100 ms interval makes the loop upload quickly; 6000 is put back in the finally block.
		NotifyLoop.shortIntervalMs = 100;
		try {
			NotifyLoop.schedule();
			assertEquals("app-notify", awaitQuery("/upload", 10000).get("appId"));
			// After an upload, the runnable is still queued, which shows that the loop schedules
			// itself again.
			assertTrue(NotifyLoop.handler.hasCallbacks(NotifyLoop.notifyRunnable));
			NotifyLoop.cancel();
			// cancel clears the flag and removes the queued runnable.
			assertFalse(NotifyLoop.scheduled);
			assertFalse(NotifyLoop.handler.hasCallbacks(NotifyLoop.notifyRunnable));
		} finally {
			NotifyLoop.shortIntervalMs = 6000;
		}
	}

	@Test
	public void sdkCoreInitStartsEverything() throws Exception {
		// Only an app id is given, so the channel becomes "dataeye_official"; the notify loop
		// starts and the init event is uploaded.
		SdkCore.init(app, "app-core");
		assertTrue(SdkLauncher.initialized);
		assertEquals("dataeye_official", com.dataeye.tracking.sdk.core.SdkConfig.channelId);
		assertTrue(NotifyLoop.scheduled);
		assertTrue(awaitQuery("/upload", 10000).get("data").contains("_DESelf_Sdk_Init"));
	}
}
