/*
 * Runs SDK start-up and keeps the session clock in static fields. init proceeds only in the
 * process whose name equals the package name, and only once. It saves the app id, opens
 * preferences and the database, and resolves channel and version through SdkConfig. It then
 * collects device data, sets the mode flags, marks itself initialised and starts event tracking,
 * identity, data collection and the echo report, in that order. refreshSession, touchActivity and
 * markResumed maintain the public session start, last-activity and resume timestamps.
 */
package com.dataeye.tracking.sdk.core;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dataeye.tracking.sdk.core.runtime.DataCollector;
import com.dataeye.tracking.sdk.core.runtime.DbManager;
import com.dataeye.tracking.sdk.core.runtime.DeviceIdentity;
import com.dataeye.tracking.sdk.core.runtime.EventTracker;
import com.dataeye.tracking.sdk.core.runtime.PrefsHelper;
import com.dataeye.tracking.sdk.core.runtime.SdkLogger;

import java.util.Iterator;
import java.util.List;

/**
 * SDK配置类
 */
public class SdkLauncher {

	private static Context appContext;

	/**
	 * Milliseconds; LoopTask uses it as its repeat delay only when it differs from this 60000
	 * default.
	 */
	public static long uploadInterval = 60000L;

	/**
	 * Thirty seconds in milliseconds; a gap longer than this since lastActivityTime makes
	 * refreshSession start a new session.
	 */
	public static long sessionTimeout = 1000 * 30;

	public static boolean autoUpload = true;

	/**
	 * Captured when the class is initialised, so getUptime measures from first use of SdkLauncher
	 * rather than from init.
	 */
	public static long startRealtime = SystemClock.elapsedRealtime();

	// 是否初始化
	public static boolean initialized = false;

	// 是否匿名模式
	public static boolean anonymousMode = false;
	// 测试模式
	public static boolean testMode = false;

	/**
	 * Wall-clock milliseconds, unlike lastActivityTime, which holds elapsedRealtime; zero means no
	 * session has started.
	 */
	public static long sessionStartTime = 0l; // 当前会话开始时间
	public static long lastActivityTime = 0l; // 最后一次应用程序活跃时间

	public static boolean resumed = false;
	public static long resumeTime = 0;
	public static boolean sessionStarted = false;

	final static String[] requiredPermissions = new String[] {
			Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_WIFI_STATE };

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * 获取指定pid对应的进程名
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses may return null, in which case no name is found and init treats
		// the process as non-main.
		List processes = am.getRunningAppProcesses();
		if (processes == null) {
			return null;
		}
		Iterator iterator = processes.iterator();
		ActivityManager.RunningAppProcessInfo info;
		while (iterator.hasNext()) {
			info = (ActivityManager.RunningAppProcessInfo) (iterator
					.next());
			if (info.pid == pid)
				return info.processName;
		}
		return null;

	}

	/**
	 * Only the first context is kept, and its application context is stored so an Activity passed
	 * in is not retained.
	 */
	public static void initAppContext(Context appContext) {
		if (SdkLauncher.appContext == null) {
			SdkLauncher.appContext = appContext.getApplicationContext();
		}
	}

	/**
	 * 初始化SDK，仅在主进程中执行
	 */
	public static void init(Context context, String appId, String channel) {
		if (context == null) {
			SdkLogger.logMessage("DataEye Sdk init fail ,Please check  Context is null !");
			return;
		}
		try {
			String curProcessName = getProcessName(context, Process.myPid());
			// A null or non-matching process name makes init do nothing at all, so a secondary
			// process such as "pkg:remote" never initialises.
			boolean isMainProcess = !TextUtils.isEmpty(curProcessName)
					&& curProcessName.equals(context.getPackageName());
			if (isMainProcess) {
				long startRealtime = SystemClock.elapsedRealtime();
				initAppContext(context);
				// 初始化日志模式:文件日志模式
				SdkLogger.refreshFileLogging();
				// The guard comes after the logging refresh, so a repeated call still re-checks
				// the log marker file.
				if (initialized) {
					SdkLogger.logDebugMessage("sdk  not need init again");
					return;
				}

				// saveAppId runs first because the preferences file and the database file names
				// are both derived from the stored app id.
				if (!TextUtils.isEmpty(appId)) {
					// 1.保存游戏appid
					SdkConfig.saveAppId(context, appId);
					// 2.初始化SharedPreferences
					PrefsHelper.initPrefs(context);
					// 3.初始化数据库配置
					DbManager.initDatabase(context);
					// 4.初始化会话开始时间
					sessionStartTime = System.currentTimeMillis();
					if (SdkConfig.initSdkConfig(context, channel)) {
						// 5.收集设备信息
						SdkConfig.collectDeviceInfo(context);
						// 6.根据sdk类型设置testMode等标志
						applyTestFlags();
						// initialized is set before the tracking event and the later steps, so
						// code they trigger sees the SDK as ready; if a later step throws, the
						// flag stays true and the catch only logs.
						initialized = true;
						// 7.打点 SDK 被初始化的事件
						EventTracker.trackEvent("_DESelf_Sdk_Init");
						// 8.初始化设备唯一身份
						DeviceIdentity.initIdentity(context, true);
						// 9.开启数据收集器
						DataCollector.start(context);
						// 10.发送回馈报告
						SdkConfig.sendEchoReport(context);
						SdkLogger.logMessage("DataEye SDK init success!  AppId:"
								+ appId + "; ChannelId:"
								+ SdkConfig.getChannelId(context)
								+ "; AppVersion:"
								+ SdkConfig.getAppVersion(context)
								+ "; SdkVersion:" + SdkConfig.getSdkVersion());
						SdkLogger.logDebugMessage("Sdk init elapsed time:"
								+ (SystemClock.elapsedRealtime() - startRealtime));
					} else {
						SdkLogger
								.logMessage("DataEye SDK init fail , Please check AppId or ChannelId. ");
					}

				} else {
					SdkLogger
							.logMessage("DataEye Sdk init fail , Please check APPID error !");
				}
			}

		} catch (Exception e) {
			SdkLogger.logThrowable(
					"DataEye SDK init error , reason:" + e.getMessage(), e);
		}
	}

	public static final void refreshSession() {
		// A new session starts when none exists, when more than sessionTimeout has passed since
		// the last activity, or when the gap is zero or negative. Example: last activity at 100000
		// ms and now 135000 ms gives a gap of 35000 > 30000, so sessionStartTime is reset.
		if ((sessionStartTime == 0)
				|| (SystemClock.elapsedRealtime() - lastActivityTime > sessionTimeout)
				|| (SystemClock.elapsedRealtime() - lastActivityTime <= 0)) {
			sessionStartTime = System.currentTimeMillis();
			lastActivityTime = SystemClock.elapsedRealtime();
			if (resumed) {
				SdkLauncher.resumeTime = sessionStartTime;
			}
		}
	}

	// 重置最后一次应用活跃时间
	public static final void touchActivity() {
		lastActivityTime = SystemClock.elapsedRealtime();
	}

	public static int getSessionStartSeconds() {
		// Integer division truncates to whole seconds.
		return (int) (sessionStartTime / 1000);
	}

	public static long getUptime() {

		return SystemClock.elapsedRealtime() - startRealtime;
	}

	public static void markResumed() {
		resumeTime = System.currentTimeMillis();
		resumed = true;
	}

	private static void applyTestFlags() {
		// With these literal comparisons, every call sets testMode, calls markResumed and turns
		// autoUpload off.
		if ("ADT".equals("ADT")) {
			testMode = true;
		}
		if ("ADT".equals("YZZ") || "ADT".equals("ADT")
				|| "ADT".equals("GAA") || "ADT".equals("APP")) {
			markResumed();
		}
		if (!"ADT".equals("APP")) {
			autoUpload = false;
		}
	}
}
