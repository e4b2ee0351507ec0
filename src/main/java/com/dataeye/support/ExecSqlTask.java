/*
 * Runs one SQL statement with bound arguments on the given database and returns null. Null
 * arguments are passed as an empty array.
 */
package com.dataeye.support;

import android.database.sqlite.SQLiteDatabase;

class ExecSqlTask extends DbTask {
	private final String sql;
	private final Object[] arguments;

	ExecSqlTask(String sql, Object[] arguments) {
		this.sql = sql;
		this.arguments = arguments;
	}

	@Override
	public Object execute(SQLiteDatabase database) {
		database.execSQL(sql, arguments == null ? new Object[0] : arguments);
		return null;
	}
}
