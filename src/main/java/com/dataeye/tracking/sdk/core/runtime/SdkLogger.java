/*
 * Routes SDK log output to Logcat and, when a marker file exists in the storage directory, appends
 * the same lines to that file. refreshFileLogging checks for the marker and, if found, turns on
 * both file logging and verbose Logcat output. logMessage and logThrowable always reach Logcat at
 * warning level, while logDebugMessage and logError reach Logcat only when verbose is set.
 * logEvent records a debug call as a tracked event instead.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.text.TextUtils;
import android.util.Log;

import com.dataeye.tracking.sdk.core.util.StorageUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 日志输出帮助类
 */
public class SdkLogger {

	/**
	 * When false, logEvent returns at once and no debug events are tracked.
	 */
	public static boolean reportDebugEvents = true;
	public static boolean verbose = false;
	private static boolean fileLoggingEnabled = false;

	private static String join(String delimiter, Object... args) {
		// The first argument is appended even if null, as "null", but later nulls are skipped
		// along with their delimiter; join(",", "a", null, "b") gives "a,b".
		if (args == null || args.length == 0)
			return "";
		StringBuilder out = new StringBuilder();
		out.append(args[0]);
		for (int i = 1; i < args.length; i++) {
			if (args[i] == null)
				continue;
			out.append(delimiter).append(args[i].toString());
		}
		return out.toString();
	}

	public static void logEvent(String clazz, String method, String tag,
			Object... args) {
		if (!reportDebugEvents)
			return;

		Map map = new HashMap();
		map.put("clz", clazz);
		map.put("method", method);
		map.put("logName", tag);
		// All arguments travel as one comma-separated string under "args".
		map.put("args", join(",", args));

		EventTracker.trackEvent("_DESelf_Debug", map);
	}

	// 刷新日志模式
	public static void refreshFileLogging() {
		String dbPath = StorageUtil.getStorageDirectory();
		if (TextUtils.isEmpty(dbPath)) {
			fileLoggingEnabled = false;
			return;
		}
		String tagFilePath = new StringBuilder(dbPath).append(File.separator)
				.append("AbcDEfghijklmnopqrsTuvwxYz.tag").toString();
		if ((new File(tagFilePath)).exists()) {
			fileLoggingEnabled = true;
			// verbose is only ever switched on here, never off, so removing the marker later stops
			// file writes but keeps verbose Logcat output.
			verbose = verbose || fileLoggingEnabled;
		} else {
			fileLoggingEnabled = false;
		}
	}

	public static void logMessage(String message) {
		logWarning("DCLOG", message, null);
	}

	public static void logWarning(String tag, String logMessage,
			Throwable throwable) {
		// The tag argument labels only the file lines; Logcat always gets the fixed tag.
		Log.w("DCLOG", logMessage, throwable);
		if (fileLoggingEnabled)
			writeLogFile(tag, logMessage, throwable);
	}

	public static void logThrowable(String logMessage, Throwable throwable) {
		logWarning("DCLOG", logMessage, throwable);
	}

	public static String describeThread() {
		Thread c = Thread.currentThread();
		long id = c.getId();
		String pname = c.getName();
		// The "pname" value is the thread name and "pid" carries the Java thread id.
		return "pname:" + pname + " ; pid:" + id;
	}

	public static void logDebugMessage(String logMessage) {
		logError(logMessage, null);
	}

	private static void writeLogFile(String tag, String logMessage,
			Throwable throwable) {
		String dbPath = StorageUtil.getStorageDirectory();
		if (TextUtils.isEmpty(dbPath)) {
			return;
		}

		// SimpleDateFormat is not thread-safe, and a fresh instance per call lets several threads
		// log at once.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm:ss:SSS", Locale.CHINA);
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		// 将时间格式转换成符合Java的日期格式
		String str = formatter.format(curDate);

		StringBuffer sbDebugTime = new StringBuffer();
		sbDebugTime.append(str).append("    ").append(tag).append("    ")
				.append(logMessage).append("\n");

		if (throwable != null) {
			StringBuffer stackTrace = new StringBuffer();
			StringWriter writer = new StringWriter();
			throwable.printStackTrace(new PrintWriter(writer));
			stackTrace = writer.getBuffer();

			sbDebugTime.append("StackTrace:").append(stackTrace).append("\n");
		}

		FileWriter debugWriter = null;

		try {
			// Lines are appended to the marker file itself, so the file that enables file logging
			// is also the log.
			String tagFilePath = new StringBuilder(dbPath)
					.append(File.separator)
					.append("AbcDEfghijklmnopqrsTuvwxYz.tag").toString();
			// Append mode keeps earlier content, and any I/O failure is swallowed so logging never
			// throws to the caller.
			debugWriter = new FileWriter(tagFilePath, true);
			debugWriter.write(sbDebugTime.toString());
			debugWriter.close();

		} catch (Exception e) {
		} finally {
			try {
				debugWriter.close();
			} catch (Exception e2) {
			}
		}
	}

	public static void logError(String logMessage, Throwable throwable) {
		String pstr = describeThread();
		if (verbose) {
			Log.e("DESELF", pstr + " : " + logMessage, throwable);
		}
		if (fileLoggingEnabled)
			writeLogFile("DESELF", logMessage + "\n" + pstr, throwable);
	}
}
