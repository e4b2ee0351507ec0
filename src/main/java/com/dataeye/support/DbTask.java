package com.dataeye.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

abstract class DbTask implements Runnable {
	protected SQLiteDatabase database;
	protected Cursor cursor;
	public DbCallback callback;

	public abstract Object execute(SQLiteDatabase database);

	public void closeResources(SQLiteDatabase database, Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null)
				DbManager.getInstance().closeDatabase(database);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			this.database = DbManager.getInstance().openDatabase();
			if (this.callback != null)
				this.callback.onResult(execute(this.database), this.database);
			else
				execute(this.database);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			DbAsyncUtil.pendingCount.decrementAndGet();
			closeResources(this.database, this.cursor);
		}
	}
}
