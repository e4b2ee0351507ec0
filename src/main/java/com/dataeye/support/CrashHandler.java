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
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();

	private Throwable crashThrowable;
	private Thread crashThread;

	private static CrashHandler instance = null;
	public CrashHandler(Application crashCtx) {

		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static com.dataeye.model.CrashReport buildCrashReport(Throwable paramThrowable) {
		com.dataeye.model.CrashReport localCrashReport = new com.dataeye.model.CrashReport();
		localCrashReport.time = HttpUtils.currentTime();
		StringWriter localStringWriter = new StringWriter();
		paramThrowable.printStackTrace(new PrintWriter(localStringWriter));
		StringBuffer localStringBuffer = localStringWriter.getBuffer();
		int i = localStringBuffer.toString().indexOf("\n");
		localCrashReport.title = (i > 0 ? localStringBuffer.toString().substring(0, i)
				: paramThrowable.getMessage());
		try
		{
			localCrashReport.content = HttpUtils.compress(localStringBuffer.toString());
		}
		catch (IOException localIOException)
		{
			localCrashReport.content = new byte[0];
		}
		return localCrashReport;
	}

	public static Map buildCrashParams(String paramString, Throwable paramThrowable) {
		Map map = new HashMap();

		map.put("errorTime", "" + HttpUtils.currentTime());

		StringWriter localStringWriter = new StringWriter();
		paramThrowable.printStackTrace(new PrintWriter(localStringWriter));
		StringBuffer localStringBuffer = localStringWriter.getBuffer();

		if (TextUtils.isEmpty(paramString)) {
			int i = localStringBuffer.toString().indexOf("\n");
			if (i <= 0) {
				map.put("title", HttpUtils.encode(paramThrowable.getMessage()));
			} else {
				paramString = HttpUtils.encode(localStringBuffer.substring(0, i).toString());
				map.put("title", paramString);
			}
		} else {
			map.put("title", paramString);
		}
		map.put("content", HttpUtils.encode(localStringBuffer.toString()));

		return map;
	}

	public static void init(Context context) {
		if (instance == null && context instanceof Activity) {
			instance = new CrashHandler(((Activity) context).getApplication());
		}
	}

	@Override
	public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
		this.crashThread = paramThread;
		this.crashThrowable = paramThrowable;
		try
		{
			SdkCore.reportCrash(buildCrashReport(paramThrowable));
			SdkCore.upload(false);
			Thread.sleep(3000L);
		}
		catch (Throwable localThrowable)
		{
			SdkLogger.logThrowable("Invoke UnCaughtException error，reason:" + localThrowable.getMessage(), localThrowable);
		}
		if (this.defaultHandler != null)
			this.defaultHandler.uncaughtException(this.crashThread, this.crashThrowable);
	}
}
