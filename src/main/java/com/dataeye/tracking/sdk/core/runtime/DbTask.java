/*
 * Base class for database work run on TaskQueue's single thread. run opens the shared writable
 * database and calls execute, passing its result and the still-open database to the optional
 * callback. It then always releases the queue slot and closes the cursor and this task's database
 * reference. A subclass can keep a cursor in the field so that it is closed after the callback
 * returns.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库任务，<br>
 * 
 * <p>
 * <b>使用说明</b><br>
 * 实现该接口,并将其放入任务队列{@link TaskQueue}。实例任务队列操作数据库，对外提供DbResultCallback接口
 * </p>
 */
abstract class DbTask implements Runnable {

	public DbResultCallback callback;

	protected SQLiteDatabase database;

	protected Cursor cursor;

	/**
	 * 
	 * @param database
	 *            可写数据库
	 * @return 设置了callback时交给callback处理的结果
	 */
	public abstract Object execute(SQLiteDatabase database);

	/**
	 * 关闭资源
	 */
	public void closeResources(SQLiteDatabase database, Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				// Goes through the helper's reference count, so the connection is really closed
				// only when no other user still holds it.
				DbManager.getDatabaseHelper().closeDatabase(database);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			// openDatabase returns null on failure, and execute then receives null.
			database = DbManager.getDatabaseHelper().openDatabase();
			// 调用接口,执行数据库操作
			if (callback != null) {
				// 调用回调
				callback.onResult(execute(database), database);
			} else {
				execute(database);
			}
		} catch (Throwable e) {
			// Catching Throwable rather than Exception keeps any failure from escaping onto the
			// queue's Looper thread.
			e.printStackTrace();
		} finally {
			// Each task counted in by TaskQueue.isQueueFull is counted out here, whether or not it
			// succeeded, keeping pendingCount in step with queued work.
			TaskQueue.pendingCount.decrementAndGet();
			closeResources(database, cursor);
		}
	}

}
