/*
 * Carries a DbResultCallback in the inherited callback field; execute does no work and returns
 * null.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.database.sqlite.SQLiteDatabase;

/**
 * 把打开的数据库交给回调的任务
 */
class CallbackTask extends DbTask {

	CallbackTask(DbResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public Object execute(SQLiteDatabase database) {
		return null;
	}
}
