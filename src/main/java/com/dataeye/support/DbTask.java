/*
 * Base for the database jobs DbAsyncUtil posts: run opens a database through DbManager's helper,
 * passes it to the subclass's execute and hands the result to the callback when one is set. The
 * finally block releases the pending slot in DbAsyncUtil and closes the cursor and database even
 * when execute throws.
 */
package com.dataeye.support;

import com.dataeye.tracking.sdk.core.runtime.DbManager;
import com.dataeye.tracking.sdk.core.runtime.DbResultCallback;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

abstract class DbTask implements Runnable {
	protected SQLiteDatabase database;
	/**
	 * A subclass that opens a cursor stores it here so closeResources can close it after execute.
	 */
	protected Cursor cursor;
	public DbResultCallback callback;

	public abstract Object execute(SQLiteDatabase database);

	public void closeResources(SQLiteDatabase database, Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null)
				DbManager.getDatabaseHelper().closeDatabase(database);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			this.database = DbManager.getDatabaseHelper().openDatabase();
			if (this.callback != null)
				this.callback.onResult(execute(this.database), this.database);
			else
				execute(this.database);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Decrementing here, whatever happened, keeps failed tasks from permanently filling
			// the DbAsyncUtil cap.
			DbAsyncUtil.pendingCount.decrementAndGet();
			closeResources(this.database, this.cursor);
		}
	}
}
