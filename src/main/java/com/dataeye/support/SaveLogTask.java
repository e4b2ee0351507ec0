/*
 * Inserts one JSON log string into the given table and returns the insert result, which is the new
 * row id or -1.
 */
package com.dataeye.support;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * 把一条日志json存入指定表(dataeye_agenda_log 或 dataeye_history_log)
 */
class SaveLogTask extends DbTask {
	private final String json;
	private final String table;

	SaveLogTask(String json, String table) {
		this.json = json;
		this.table = table;
	}

	@Override
	public Object execute(SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		// Only dataeye_history_log writes to history_data; any other table name writes to
		// agenda_data.
		values.put("dataeye_history_log".equals(table) ? "history_data" : "agenda_data", json);
		return database.insert(table, null, values);
	}
}
