package com.dataeye;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.dataeye.support.NotifyLoop;
import com.dataeye.tracking.sdk.core.SdkConfig;
import com.dataeye.tracking.sdk.core.SdkLauncher;
import com.dataeye.tracking.sdk.core.runtime.LoopScheduler;
import com.dataeye.tracking.sdk.core.runtime.TaskQueue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;

import standin.StandInServer;

/** Starts the stand-in server and clears the SDK's static state that a game's process would start with. */
public abstract class TrackingTestBase {

	protected Application app;

	@Before
	public void resetSdk() throws Exception {
		// The server is started and its request record is emptied before every test.
		StandInServer.start();
		StandInServer.received.clear();
		app = RuntimeEnvironment.getApplication();
		// Loops are stopped before the state is cleared, so no task from the previous test runs
		// against reset fields.
		LoopScheduler.stopLoop();
		NotifyLoop.cancel();
		set(SdkLauncher.class, "appContext", null);
		SdkLauncher.initialized = false;
		// 60000 ms is the starting interval; a config update can change it.
		SdkLauncher.uploadInterval = 60000L;
		SdkConfig.appId = SdkConfig.channelId = SdkConfig.appVersion = "";
		SdkConfig.deviceInfo = null;
		set(com.dataeye.tracking.sdk.core.runtime.PrefsHelper.class, "prefs", null);
		set(com.dataeye.tracking.sdk.core.runtime.DeviceIdentity.class, "uid", null);
		set(com.dataeye.support.ConfigParams.class, "configParams", null);
		// Zeroed so drain doesn't wait on tasks whose messages are gone.
		pending(TaskQueue.class).set(0);
		pending(com.dataeye.support.DbAsyncUtil.class).set(0);
	}

	/** the pending-task counter of a queue (Robolectric drops a looper's messages between tests, not their counts) */
	protected static AtomicInteger pending(Class<?> queue) throws Exception {
		Field field = queue.getDeclaredField("pendingCount");
		field.setAccessible(true);
		return (AtomicInteger) field.get(null);
	}

	/** waits until a queue has no pending task */
	protected static void drain(Class<?> queue) throws Exception {
		// Waits at most 400 × 50 ms = 20 s, then returns without failing.
		for (int i = 0; i < 400 && pending(queue).get() > 0; i++) {
			Thread.sleep(50);
		}
	}

	/** waits up to maxMillis for the stand-in server to receive a request on the path, returns its query */
	protected static Map<String, String> awaitQuery(String path, long maxMillis) throws Exception {
		// Polls every 50 ms. On timeout it returns the empty query.
		for (long end = System.currentTimeMillis() + maxMillis; StandInServer.lastQuery(path).isEmpty()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		return StandInServer.lastQuery(path);
	}

	/**
	 * Static fields only: the value is set with a null target.
	 */
	protected static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** waits until the tracking task queue has run all that was posted before */
	protected static void awaitQueue() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// Tasks run in order, so this one runs after everything posted earlier. The wait gives up
		// silently after 20 s.
		TaskQueue.postDbTask((result, database) -> done.countDown());
		done.await(20, TimeUnit.SECONDS);
	}

	/** the data column of every row of a table, read on the tracking queue */
	protected static List<String> rows(String table) throws InterruptedException {
		final List<String> rows = new ArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);
		TaskQueue.postDbTask((result, database) -> {
			// Column 1 is read as the data column. Rows come back in _id order, i.e. the order
			// they were inserted.
			Cursor cursor = ((SQLiteDatabase) database).rawQuery("SELECT * FROM " + table + " ORDER BY _id", null);
			while (cursor.moveToNext()) {
				rows.add(cursor.getString(1));
			}
			cursor.close();
			done.countDown();
		});
		done.await(20, TimeUnit.SECONDS);
		return rows;
	}
}
