/*
 * Serialises database work onto one lazily started HandlerThread. postDbTask and postSqlTask each
 * take a slot in pendingCount before posting, and DbTask.run gives the slot back when the task
 * finishes. Once 500 slots are counted, new work is dropped without any notice.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务队列(database、sql语句执行)
 * 
 * <p>
 * <b>使用说明</b><br>
 * 所有任务在同一个线程上依次执行
 * </p>
 */
public class TaskQueue {

	private static HandlerThread queueThread;

	private static Handler queueHandler;

	private static int maxPending = 500;

	static AtomicInteger pendingCount = new AtomicInteger(0);

	public static HandlerThread getQueueThread() {
		try {
			if (queueThread == null) {
				queueThread = new HandlerThread("DC_Tracking_Queue");
			}
			if (queueThread != null && !queueThread.isAlive()) {
				queueThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return queueThread;
	}

	/**
	 * 提交带回调的数据库任务
	 */
	public static void postDbTask(final DbResultCallback callback) {
		if (isQueueFull()) {
			return;
		}
		// A dropped task never runs, so its callback is never invoked.
		getQueueHandler().post(new CallbackTask(callback));
	}

	/**
	 * 执行一条原生SQL语句
	 * 
	 * @param sql
	 *            SQL语句
	 * @param bindArgs
	 *            绑定参数
	 */
	public static void postSqlTask(final String sql, final Object[] bindArgs) {
		if (isQueueFull()) {
			return;
		}
		getQueueHandler().post(new SqlExecTask(sql, bindArgs));
	}

	public static Handler getQueueHandler() {
		if (queueHandler == null) {
			queueHandler = new Handler(getQueueThread().getLooper());
		}
		return queueHandler;
	}

	/**
	 * 队列是否已满
	 */
	private static boolean isQueueFull() {
		// 队列已满,丢弃任务
		if (pendingCount.intValue() >= maxPending) {
			return true;
		}
		// 未满，接受新任务
		pendingCount.incrementAndGet();
		// Incrementing only on acceptance pairs with the decrement in DbTask.run's finally block;
		// a rejected task takes no slot.
		return false;
	}
}
