/*
 * Runs one SQL statement with its bind arguments on the given database and returns null. Null
 * arguments become an empty array for execSQL.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.database.sqlite.SQLiteDatabase;

/**
 * 执行一条SQL语句的任务
 */
class SqlExecTask extends DbTask {

	private final String sql;

	private final Object[] bindArgs;

	SqlExecTask(String sql, Object[] bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs;
	}

	@Override
	public Object execute(SQLiteDatabase database) {
		database.execSQL(sql, bindArgs == null ? new Object[0] : bindArgs);
		return null;
	}
}
