/*
 * Reads and writes strings in SharedPreferences files named from a format plus either the current
 * app id or a caller-given namespace. The app-id file is cached in a static field on first use and
 * rebuilt by initPrefs, so initialising before saveAppId binds to the file for whatever id
 * getAppId returned then. Every accessor catches exceptions, logging them and returning the
 * default value or false.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.content.Context;
import android.content.SharedPreferences;

import com.dataeye.tracking.sdk.core.SdkConfig;

/**
 * 用户配置文件访问辅助类
 */
public class PrefsHelper {

	private static SharedPreferences prefs;

	/**
	 * 获取shared
	 */
	public static String getString(Context context, String key,
			String defaultValue) {
		String result = "";
		try {
			// Lazy initialisation picks the file for the app id current at first access; later
			// app-id changes need an explicit initPrefs.
			if (prefs == null) {
				initPrefs(context);
			}
			if (prefs != null) {
				result = prefs.getString(key, defaultValue);
				return result;
			}
		} catch (Exception e) {
			SdkLogger.logError(
					"Get SharedPreferences Info , error" + e.getMessage(), e);
		}

		// Reached when the cached preferences could not be created or the read threw.
		return defaultValue;
	}

	/**
	 * get string in special namespace
	 * 
	 * @param nameSpace
	 *            namespace ,use appId by default.
	 */
	public static String getStringInNamespace(Context context,
			String nameSpace, String key, String defaultValue) {
		String result = "";
		try {
			// The namespace file is opened on every call and not cached, so it never changes the
			// static prefs.
			SharedPreferences prefs = initPrefsNamespace(context, nameSpace);
			if (prefs != null) {
				result = prefs.getString(key, defaultValue);
				return result;
			}
		} catch (Exception e) {
			SdkLogger.logError(
					"Get SharedPreferences Info , error" + e.getMessage(), e);
		}

		return defaultValue;
	}

	/**
	 * 初始化存储方案
	 */
	public static void initPrefs(Context context) {
		try {
			// getAppId returns SdkConfig.appId once the SDK is initialised, otherwise the value in
			// the global preferences; with app id "a1" the file is dc.tracking.a1.preferences.
			prefs = context.getApplicationContext().getSharedPreferences(
					String.format(
							"dc.tracking.%1$s.preferences",
							SdkConfig.getAppId((context))),
					Context.MODE_PRIVATE);
		} catch (Exception e) {
			SdkLogger.logDebugMessage("SpManager init failure!");
		}
	}

	private static SharedPreferences initPrefsNamespace(Context context, String nameSpace) {
		return context.getApplicationContext().getSharedPreferences(
				String.format("dc.tracking.%1$s.preferences", nameSpace),
				Context.MODE_PRIVATE);
	}

	public static boolean putString(Context con, String name, String value) {
		try {
			if (prefs == null) {
				PrefsHelper.initPrefs(con);
			}
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(name, value);
				// commit writes synchronously on the calling thread; its result is ignored, so
				// true is returned even when prefs is still null or the write fails.
				editor.commit();

			}
			return true;
		} catch (Exception e) {
			SdkLogger.logError(
					"Get SharedPreferences Info , error" + e.getMessage(), e);
		}
		return false;
	}

	/**
	 * put string in special namespace
	 * 
	 * @param namespace
	 *            namespace ,use appId by default.
	 */
	public static boolean putStringInNamespace(Context con, String namespace,
			String name, String value) {
		try {
			SharedPreferences prefs = PrefsHelper.initPrefsNamespace(con, namespace);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(name, value);
				editor.commit();

			}
			return true;
		} catch (Exception e) {
			SdkLogger.logError(
					"Get SharedPreferences Info , error" + e.getMessage(), e);
		}
		return false;
	}

}
