/*
 * Returns the external storage root path only when the state is exactly MEDIA_MOUNTED; a read-only
 * mount or any other state gives empty.
 */
package com.dataeye.tracking.sdk.core.util;

import android.os.Environment;

/**
 * 外部存储
 */
public class StorageUtil {

	/**
	 * 外部存储目录，未挂载时为空串
	 */
	public static String getStorageDirectory() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return "";
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
