/*
 * Keeps one TrackingDatabaseHelper built on the application context. getDatabaseHelper returns
 * null until initDatabase runs, and each later initDatabase replaces the helper.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.content.Context;

/**
 * 数据库管理
 */
public class DbManager {

	private static TrackingDatabaseHelper databaseHelper;

	public static void initDatabase(Context context) {
		databaseHelper = new TrackingDatabaseHelper(context.getApplicationContext());
	}

	public static TrackingDatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}
}
