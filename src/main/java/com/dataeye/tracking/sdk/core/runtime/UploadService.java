/*
 * Posts a batch of stored events and deletes them once the server accepts. On the task queue it
 * reads up to 50 rows of dataeye_agenda_log in _id order and joins their JSON into one array. That
 * array is URL-encoded into the data query parameter and posted through HttpPoster.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dataeye.tracking.sdk.core.SdkConfig;

import java.net.URLEncoder;

/**
 * 上报已保存的事件，服务器接收后删除
 */
public class UploadService {

	private static final int MAX_EVENTS = 50;

	private static final String uploadUrlFormat = "https://rdt.tracking.example/upload?appId=%1$s&uid=%2$s&data=%3$s";

	public static void upload(final Context context) {
		TaskQueue.postDbTask(new DbResultCallback() {
			@Override
			public void onResult(Object result, SQLiteDatabase database) {
				if (database == null) {
					return;
				}
				StringBuilder events = new StringBuilder();
				long lastId = -1;
				Cursor cursor = database.query("dataeye_agenda_log", new String[] {
						"_id", "agenda_data" }, null, null, null, null, "_id",
						String.valueOf(MAX_EVENTS));
				try {
					while (cursor.moveToNext()) {
						lastId = cursor.getLong(0);
						events.append(events.length() == 0 ? "[" : ",").append(cursor.getString(1));
					}
				} finally {
					cursor.close();
				}
				// lastId stays -1 when the table is empty, so nothing is posted.
				if (lastId < 0) {
					return;
				}
				// The one-element array lets the anonymous callback set the flag. It is checked
				// right after postRequest returns, so only a success reported before then leads to
				// a delete.
				final boolean[] accepted = { false };
				try {
					HttpPoster.postRequest(String.format(uploadUrlFormat,
							SdkConfig.getAppId(context), DeviceIdentity.getUid(),
							URLEncoder.encode(events.append("]").toString(), "UTF-8")),
							new HttpCallback() {
								public void onSuccess(String result) {
									accepted[0] = true;
								}

								public void onFailure(String reason) {
									SdkLogger.logDebugMessage("upload fail, " + reason);
								}
							});
				} catch (Exception e) {
					SdkLogger.logError("upload error, reason:" + e.getMessage(), e);
				}
				if (accepted[0]) {
					// Deletes every row up to the last id sent; for example, a full batch of ids 1
					// to 50 removes rows 1 to 50.
					database.delete("dataeye_agenda_log", "_id <= ?",
							new String[] { String.valueOf(lastId) });
				}
			}
		});
	}
}
