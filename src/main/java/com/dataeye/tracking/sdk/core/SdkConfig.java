/*
 * Holds the SDK's process-wide settings in static fields and fills them in during start-up.
 * initSdkConfig resolves the channel and the app version from stored preferences or the package.
 * collectDeviceInfo builds the shared ReportPayload, and sendEchoReport formats an echo URL and
 * hands it to an EchoThread. The app id lives in its own global SharedPreferences file under
 * DC_APPID. Channel and version go through PrefsHelper's per-app file, whose name is derived from
 * getAppId, so saveAppId has to run before PrefsHelper is first initialised.
 */
package com.dataeye.tracking.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.dataeye.tracking.model.ReportPayload;
import com.dataeye.tracking.sdk.core.util.DeviceUtil;
import com.dataeye.support.TelephonyUtils;
import com.dataeye.tracking.sdk.core.runtime.DeviceIdentity;
import com.dataeye.tracking.sdk.core.runtime.PrefsHelper;
import com.dataeye.tracking.sdk.core.runtime.SdkLogger;

import java.util.List;

/**
 * 项目配置
 */
public class SdkConfig {

	/**
	 * Filled by collectDeviceInfo. It is null until then and is replaced by a new object on every
	 * call.
	 */
	public static ReportPayload deviceInfo; // 设备信息

	public static String appVersion = ""; // app版本号

	public static String channelId = ""; // 渠道id

	public static String extraInfo = "";

	/**
	 * Positional format for the echo query: arguments 1 to 7 are app id, MAC, first IMEI, second
	 * IMEI, uid, advertising id and type, matching the argument order in sendEchoReport.
	 */
	public static String echoUrlFormat = "/echo?appId=%1$s&mac=%2$s&imei=%3$s&imei2=%4$s&uid=%5$s&adrId=%6$s&type=%7$s";

	public static String appId = ""; // 游戏ID

	static final String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION" };

	/**
	 * Load a class by name, just as Class.forName does. The difference is,
	 * Class.forName throws an exception if the class is not found, whereas this
	 * method returns null.
	 */
	public static Class loadClass(String clazz) {
		// Any Exception from Class.forName, not only ClassNotFoundException, yields null; Errors
		// such as a failed static initialiser still propagate.
		try {
			return Class.forName(clazz);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取 SDK 版本号
	 */
	public static String getSdkVersion() {
		// Concatenates three fixed literals, so every call gives the same string, and each call
		// also logs it at error level.
		String version = String.format("%s%s%s", "ADT",
				"110", "193");
		Log.e("TAG", "version:" + version);
		return version;
	}

	/**
	 * 收集设备信息
	 */
	public static void collectDeviceInfo(Context context) {
		deviceInfo = new ReportPayload();
		// In anonymous mode the three hardware identifiers are blanked instead of read, so no MAC
		// or telephony lookup is made.
		if (SdkLauncher.anonymousMode) {
			deviceInfo.mac = "";
			deviceInfo.imei = "";
			deviceInfo.imei2 = "";
		} else {
			deviceInfo.mac = DeviceUtil.getMacAddress(context);
			List<String> imeis = TelephonyUtils.getDeviceIds(context);
			// A null or empty id list gives an empty imei. imei2 is filled only when exactly two
			// ids come back; with one, three or more it stays empty.
			deviceInfo.imei = imeis != null && imeis.size() > 0 ? String
					.format("%s", imeis.get(0)) : "";
			deviceInfo.imei2 = imeis != null && imeis.size() == 2 ? String
					.format("%s", imeis.get(1)) : "";
		}

		// 设备相关信息
		new DeviceCollectThread(context).start();

	}

	/**
	 * 初始化SDK配置
	 * 
	 * @param context
	 *            应用上下文
	 * @param channel
	 *            渠道号
	 */
	public static boolean initSdkConfig(Context context, String channel) {
		try {
			// 1.设置渠道号
			String saveChannelId = PrefsHelper.getString(context,
					"DC_CHANNEL", "");
			// A stored channel wins over the argument. The argument is saved only when nothing is
			// stored and it is non-empty; otherwise the stored value, possibly empty, replaces it.
			// Example: stored "" with argument "c1" saves and uses "c1"; stored "c0" with argument
			// "c1" keeps "c0".
			if (TextUtils.isEmpty(saveChannelId) && !TextUtils.isEmpty(channel)) {
				saveChannelId(context, channel);
			} else {
				channel = saveChannelId;
			}
			channelId = channel;
			// 初始化校验
			if (TextUtils.isEmpty(channelId)) {
				SdkLogger
						.logMessage("DataEye SDK init fail , Please check channelId. ");
				return false;
			}
			// 2.保存版本号
			appVersion = SdkConfig.getAppVersion(context);
			// 初始化校验
			if (TextUtils.isEmpty(appVersion)) {
				SdkLogger.logMessage("DataEye SDK init fail , Please check game version. ");
				return false;
			}

			// Success needs both a non-empty channel and a non-empty app version; any exception on
			// the way returns false instead of propagating.
			return true;
		} catch (Exception e) {
			SdkLogger.logDebugMessage("SdkProject init failure!");
			return false;
		}
	}

	/**
	 * 获取游戏ID
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static String getAppId(Context context) {
		// Once SdkLauncher.initialized is set, the in-memory id is returned; before that it is
		// read back from the global preferences file, giving "" if none was ever saved.
		if (SdkLauncher.initialized) {
			return appId;
		} else {
			// 获取shared
			SharedPreferences dcPref = context.getSharedPreferences(
					"dc.tracking.global.prfrerence", Context.MODE_PRIVATE);
			return dcPref.getString("DC_APPID", "");
		}
	}

	/**
	 * 保存游戏ID
	 * 
	 * @param context
	 *            应用上下文
	 * @param appId
	 *            游戏ID
	 */
	public static void saveAppId(Context context, String appId) {
		try {
			// The static field is set before the write, so the in-memory id is updated even if
			// persisting fails; commit writes synchronously.
			SdkConfig.appId = appId;
			SharedPreferences dcPrf = context.getSharedPreferences(
					"dc.tracking.global.prfrerence", Context.MODE_PRIVATE);
			dcPrf.edit().putString("DC_APPID", appId).commit();
		} catch (Exception e) {
			SdkLogger.logMessage("saveAppId failure!");
		}
	}

	/**
	 * 获取渠道号
	 * 
	 * @param context
	 *            应用上下文
	 * @return 渠道编号
	 */
	public static String getChannelId(Context context) {
		String channel = PrefsHelper.getString(context, "DC_CHANNEL", "");
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}
		return "";
	}

	/**
	 * 保存渠道号
	 * 
	 * @param context
	 *            应用上下文
	 * @param channel
	 *            渠道编号
	 */
	public static void saveChannelId(Context context, String channel) {
		if (!TextUtils.isEmpty(channel)) {
			// initPrefs rebinds the per-app preferences file to the current app id before writing.
			// The write passes SdkLauncher's context, which putString consults only if the
			// preferences object is still null.
			PrefsHelper.initPrefs(context);
			PrefsHelper.putString(SdkLauncher.getAppContext(), "DC_CHANNEL",
					channel);
		}
	}

	/**
	 * 获取程序版本号
	 */
	public static String getAppVersion(Context context) {
		// A version stored under DC_APPVERSION takes priority over the package's versionName. A
		// null versionName is treated as empty by the TextUtils check in initSdkConfig.
		String appVersion = PrefsHelper.getString(context, "DC_APPVERSION", "");
		if (!TextUtils.isEmpty(appVersion)) {
			return appVersion;
		}

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			SdkLogger.logError(
					"Invoke getAppVersion exception:" + e.getMessage(), e);
		}
		return "";
	}

	/**
	 * 保存版本号
	 * 
	 * @param context
	 *            应用上下文
	 * 
	 * @param appVerison
	 *            版本号
	 */
	public static void saveAppVersion(Context context, String appVerison) {
		if (!TextUtils.isEmpty(appVerison)) {
			PrefsHelper.initPrefs(context);
			PrefsHelper.putString(SdkLauncher.getAppContext(), "DC_APPVERSION",
					appVerison);
		}
	}

	/**
	 * 发送回馈报告
	 */
	public static void sendEchoReport(Context context) {
		// Identifiers are read fresh here, separately from deviceInfo and from anonymous mode.
		// imei2 is taken whenever two or more ids exist, and the seven format arguments fill
		// echoUrlFormat's placeholders in order.
		String echoBaseUrl = "https://rdt.tracking.example" + echoUrlFormat;
		String mac = DeviceUtil.getMacAddress(context);
		List<String> imeis = TelephonyUtils.getDeviceIds(context);
		String imei = imeis != null && imeis.size() > 0 ? String.format("%s",
				imeis.get(0)) : "";
		String imei2 = imeis != null && imeis.size() >= 2 ? String.format("%s",
				imeis.get(1)) : "";
		String adrId = DeviceUtil.getAdvertisingId(context);
		String uid = DeviceIdentity.getUid();
		String reportUrl = String.format(echoBaseUrl, SdkConfig.appId, mac,
				imei, imei2, uid, adrId, "ADT");
		new EchoThread(reportUrl).start();
	}

}
