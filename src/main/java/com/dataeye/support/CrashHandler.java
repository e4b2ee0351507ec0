/*
 * Installs itself as the process-wide uncaught exception handler and turns crashes into reports.
 * init creates one instance only when given an Activity, and the constructor registers it while
 * keeping the previous default handler. On a crash, uncaughtException stores a report through
 * SdkCore, triggers an upload, waits three seconds and then delegates to the previous handler.
 * buildCrashReport and buildCrashParams turn a throwable's printed stack trace into a compressed
 * report or a map of encoded strings.
 */
package com.dataeye.support;

import com.dataeye.tracking.sdk.core.runtime.SdkLogger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 崩溃处理器.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Field initializers run before the constructor body, so this captures the handler that was
	 * installed before this one replaces it.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();

	private Throwable crashThrowable;
	private Thread crashThread;

	private static CrashHandler instance = null;
	public CrashHandler(Application crashCtx) {

		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static com.dataeye.model.CrashReport buildCrashReport(Throwable throwable) {
		com.dataeye.model.CrashReport report = new com.dataeye.model.CrashReport();
		report.time = HttpUtils.currentTime();
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		StringBuffer trace = writer.getBuffer();
		int i = trace.toString().indexOf("\n");
		// The title is the first line of the printed trace; when the trace starts with a newline
		// or has none, the throwable's message is used instead, which may be null.
		report.title = (i > 0 ? trace.toString().substring(0, i)
				: throwable.getMessage());
		try
		{
			report.content = HttpUtils.compress(trace.toString());
		}
		catch (IOException localIOException)
		{
			// A compression failure leaves an empty body rather than losing the whole report.
			report.content = new byte[0];
		}
		return report;
	}

	public static Map buildCrashParams(String title, Throwable throwable) {
		Map map = new HashMap();

		map.put("errorTime", "" + HttpUtils.currentTime());

		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		StringBuffer trace = writer.getBuffer();

		// A caller-supplied title is stored as given, while a derived title and the content both
		// go through HttpUtils.encode.
		if (TextUtils.isEmpty(title)) {
			int i = trace.toString().indexOf("\n");
			if (i <= 0) {
				map.put("title", HttpUtils.encode(throwable.getMessage()));
			} else {
				title = HttpUtils.encode(trace.substring(0, i));
				map.put("title", title);
			}
		} else {
			map.put("title", title);
		}
		map.put("content", HttpUtils.encode(trace.toString()));

		return map;
	}

	public static void init(Context context) {
		// The null check makes later calls do nothing; a non-Activity context never installs the
		// handler.
		if (instance == null && context instanceof Activity) {
			instance = new CrashHandler(((Activity) context).getApplication());
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		this.crashThread = thread;
		this.crashThrowable = throwable;
		try
		{
			SdkCore.reportCrash(buildCrashReport(throwable));
			SdkCore.upload(false);
			// The pause gives the upload time to run before the previous handler takes over.
			Thread.sleep(3000L);
		}
		catch (Throwable e)
		{
			SdkLogger.logThrowable("Invoke UnCaughtException error，reason:" + e.getMessage(), e);
		}
		// Delegating lets the previously installed handler still see the crash after the report is
		// stored.
		if (this.defaultHandler != null)
			this.defaultHandler.uncaughtException(this.crashThread, this.crashThrowable);
	}
}
