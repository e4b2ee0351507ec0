/*
 * Tests the two asynchronous database queues, TaskQueue and DbAsyncUtil, against a database opened
 * before each test. The first two tests block a queue's worker with a task that waits on a latch,
 * flood the queue, then release the latch. They then wait on drain and count rows, so each
 * expected count shows how many pending tasks that queue keeps. The last test feeds both queues at
 * once and checks that no row is lost.
 */
package com.dataeye.support;

import static org.junit.Assert.*;

import com.dataeye.TrackingTestBase;
import com.dataeye.tracking.sdk.core.SdkConfig;
import com.dataeye.tracking.sdk.core.runtime.DbManager;
import com.dataeye.tracking.sdk.core.runtime.EventTracker;
import com.dataeye.tracking.sdk.core.runtime.TaskQueue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbQueuesTest extends TrackingTestBase {

	@Before
	public void openDatabase() {
		SdkConfig.saveAppId(app, "app-db");
		DbManager.initDatabase(app);
	}

	@Test
	public void taskQueueRunsBoundSqlAndDropsPastFiveHundredPending() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		// This first task holds the queue's worker on the latch, so the 600 inserts after it pile
		// up as pending tasks instead of running one at a time.
		TaskQueue.postDbTask((result, database) -> await(release));
		for (int i = 0; i < 600; i++) {
			TaskQueue.postSqlTask("INSERT INTO dataeye_agenda_log (agenda_data) VALUES (?)", new Object[] { "e" + i });
		}
		release.countDown();
		drain(TaskQueue.class);
		// The test expects 499 of the 600 inserts to survive, with e0 first. Inserts beyond the
		// pending limit are dropped from the end, and the oldest ones are kept.
		assertEquals(499, rows("dataeye_agenda_log").size());
		assertEquals("e0", rows("dataeye_agenda_log").get(0));
	}

	@Test
	public void dbAsyncUtilSavesLogsAndDropsPastHundredPending() throws Exception {
		// The log is posted and drained before the queue is blocked, so the overflow below cannot
		// drop it.
		DbAsyncUtil.postLog("dataeye_history_log", "{\"log\":1}");
		drain(DbAsyncUtil.class);
		CountDownLatch release = new CountDownLatch(1);
		DbAsyncUtil.postTask((result, database) -> await(release));
		for (int i = 0; i < 150; i++) {
			DbAsyncUtil.postStatement("INSERT INTO dataeye_agenda_log (agenda_data) VALUES (?)", new Object[] { "s" + i });
		}
		release.countDown();
		drain(DbAsyncUtil.class);
		assertEquals("[{\"log\":1}]", rows("dataeye_history_log").toString());
		// The test expects only 99 of 150 statements, a lower pending limit than TaskQueue keeps.
		assertEquals(99, rows("dataeye_agenda_log").size());
	}

	@Test
	public void bothQueuesAtOnceKeepEveryRow() throws Exception {
		// Events go through EventTracker and logs through DbAsyncUtil, interleaved on the same
		// database. 300 of each stays under both queues' drop limits, so every row must arrive.
		for (int i = 0; i < 300; i++) {
			EventTracker.trackEvent("e" + i);
			DbAsyncUtil.postLog("dataeye_history_log", "{\"log\":" + i + "}");
		}
		drain(TaskQueue.class);
		drain(DbAsyncUtil.class);
		assertEquals(300, rows("dataeye_agenda_log").size());
		assertEquals(300, rows("dataeye_history_log").size());
	}

	private static void await(CountDownLatch latch) {
		try {
			// The wait is capped at 20 seconds, so a latch that is never counted down cannot hold
			// the queue's worker forever.
			latch.await(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
