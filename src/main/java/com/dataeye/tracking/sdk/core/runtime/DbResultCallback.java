/*
 * Receives a database task's result together with the database it ran on.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库任务回调,在任务队列线程上执行
 */
public interface DbResultCallback {

	void onResult(Object result, SQLiteDatabase database);
}
