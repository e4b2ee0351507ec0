/*
 * Opens one SQLite database per app id, with the file name built from that id, at schema version
 * 12 with two single-column text tables. openDatabase and closeDatabase keep a synchronized
 * reference count so the shared connection closes only when the last user releases it. Creation,
 * and any upgrade from a version below 12, drops and recreates both tables, discarding stored
 * rows.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dataeye.tracking.sdk.core.SdkConfig;

/**
 * sqlite数据库辅助类
 * 
 * 管理 dataeye_agenda_log 与 dataeye_history_log 两张表，版本升级时重建
 */
public class TrackingDatabaseHelper extends SQLiteOpenHelper {

	private final String createAgendaTableSql = "CREATE TABLE dataeye_agenda_log "
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, agenda_data TEXT not null default ''  "
			+ " )";

	private final String createHistoryTableSql = "CREATE TABLE dataeye_history_log "
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, history_data VARCHAR not null default ''  "
			+ " )";

	private final String dropAgendaTableSql = "DROP TABLE IF EXISTS dataeye_agenda_log";

	private final String dropHistoryTableSql = "DROP TABLE IF EXISTS dataeye_history_log";

	private static String dbNameFormat = "dataeye_tracking_database_%1$s.db";

	public TrackingDatabaseHelper(Context context) {
		// The app id is read at construction, so the file chosen is the one for whatever id
		// getAppId returns at that moment.
		super(context, String.format(dbNameFormat,
				SdkConfig.getAppId(context)), null, 12);
	}

	private void recreateAgendaTable(SQLiteDatabase db) {
		db.execSQL(dropAgendaTableSql);
		db.execSQL(createAgendaTableSql);
	}

	private void recreateHistoryTable(SQLiteDatabase db) {
		db.execSQL(dropHistoryTableSql);
		db.execSQL(createHistoryTableSql);
	}

	// 两个任务队列共用本数据库：记录使用者个数，最后一个使用者关闭时才关闭
	private int openCount = 0;

	/**
	 * 获取当前数据库可写对象
	 */
	public synchronized SQLiteDatabase openDatabase() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// The count rises only after getWritableDatabase succeeds; on failure null is
			// returned, and closeDatabase(null) then leaves the count unchanged.
			openCount++;
			return db;
		} catch (Exception e) {
			SdkLogger.logError(
					"Invoke getSQLiteDatabase error, reason:" + e.getMessage(),
					e);
		}
		return null;
	}

	/**
	 * 关闭数据库
	 */
	public synchronized void closeDatabase(SQLiteDatabase db) {
		// Example: two tasks open, giving a count of 2. The first close drops it to 1 and keeps
		// the database open, and the second drops it to 0 and closes it.
		if (db != null && --openCount == 0) {
			db.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		recreateAgendaTable(db);
		recreateHistoryTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every older version is rebuilt rather than migrated, so rows waiting in either table are
		// lost on upgrade.
		if (oldVersion < 12) {
			recreateAgendaTable(db);
			recreateHistoryTable(db);
		}
	}
}
