/*
 * Reads two device identifiers and falls back to empty strings. The Wi-Fi MAC comes from
 * WifiManager's connection info, where any null along the way or an exception gives empty. The
 * other is the Settings.Secure ANDROID_ID, empty when null.
 */
package com.dataeye.tracking.sdk.core.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * 设备标识
 */
public class DeviceUtil {

	/**
	 * Wi-Fi MAC 地址，取不到时为空串
	 */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 设备的 Android ID
	 */
	public static String getAdvertisingId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
