/*
 * Runs database work on one lazily started background thread and caps the backlog. getHandler
 * creates the Handler on getThread's looper on first use. postTask, postTaskAsync and
 * postStatement drop new work once pendingCount reaches maxPending, while postLog always enqueues.
 * Each DbTask decrements pendingCount when it finishes, which is what frees room under the cap.
 */
package com.dataeye.support;

import com.dataeye.tracking.sdk.core.runtime.DbResultCallback;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

public class DbAsyncUtil {
	private static HandlerThread thread;
	private static Handler handler;
	/**
	 * Shared with DbTask.run, which decrements it in its finally block.
	 */
	static AtomicInteger pendingCount = new AtomicInteger(0);
	private static int maxPending = 100;

	public static HandlerThread getThread() {
		try {
			if (thread == null) {
				thread = new HandlerThread("DBAsyncUtil_handler");
			}

			// Starts the thread on the first call; later calls find it alive and return it as is.
			if ((thread != null) && (!thread.isAlive())) {
				thread.start();
			}
			return thread;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void postTask(DbResultCallback task) {
		if (isOverLimit())
			return;
		getHandler().post(new DbCallbackTask(task));
	}

	public static void postLog(String table, String json) {
		// Increments without checking the cap, so log saves are never dropped and can push the
		// count past maxPending.
		pendingCount.incrementAndGet();
		getHandler().post(
				new SaveLogTask(json, table));
	}

	public static void postStatement(String sql, Object[] arguments) {
		if (isOverLimit())
			return;
		getHandler().post(new ExecSqlTask(sql, arguments));
	}

	public static Handler getHandler() {
		if (handler == null) {
			// HandlerThread.getLooper blocks until the started thread has prepared its looper.
			handler = new Handler(getThread().getLooper());
		}
		return handler;
	}

	public static void postTaskAsync(DbResultCallback task) {
		if (isOverLimit())
			return;
		getHandler().post(new DbCallbackTask(task));
	}

	private static boolean isOverLimit() {
		// Reserves a slot by incrementing when under the limit; with 100 tasks pending, the next
		// capped post is silently dropped.
		if (pendingCount.intValue() >= maxPending) {
			return true;
		} else {
			pendingCount.incrementAndGet();
		}
		return false;
	}
}
