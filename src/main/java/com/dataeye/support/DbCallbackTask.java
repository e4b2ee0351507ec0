/*
 * Carries a DbResultCallback in the inherited callback field; execute does no work and returns
 * null.
 */
package com.dataeye.support;

import android.database.sqlite.SQLiteDatabase;

import com.dataeye.tracking.sdk.core.runtime.DbResultCallback;

class DbCallbackTask extends DbTask {

	DbCallbackTask(DbResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public Object execute(SQLiteDatabase database) {
		return null;
	}
}
