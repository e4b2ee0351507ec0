/*
 * Starts the tracking support and offers crash reporting and uploads on top of it. init takes the
 * channel from assets and falls back to the MM channel when that is empty. It then starts
 * SdkLauncher with that channel before loading online parameters and scheduling NotifyLoop.
 * reportCrash turns a CrashReport into a _DESelf_Crash event, with the content as unwrapped Base64
 * text.
 */
package com.dataeye.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;

import com.dataeye.model.CrashReport;
import com.dataeye.tracking.sdk.core.SdkLauncher;
import com.dataeye.tracking.sdk.core.runtime.DbResultCallback;
import com.dataeye.tracking.sdk.core.runtime.EventTracker;
import com.dataeye.tracking.sdk.core.runtime.TaskQueue;
import com.dataeye.tracking.sdk.core.runtime.UploadService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 统计支持部分的入口
 */
public class SdkCore {

	public static boolean apiStatsEnabled = true;

	public static void init(Context context, String appId) {
		String channel = ChannelUtils.getChannelFromAssets(context);
		if (TextUtils.isEmpty(channel)) {
			channel = ChannelUtils.getChannelFromMM(context);
		}
		SdkLauncher.init(context, appId, channel);
		ConfigParams.loadConfigParams();
		NotifyLoop.schedule();
	}

	public static void reportCrash(CrashReport report) {
		Map map = new HashMap();
		map.put("errorTime", "" + report.time);
		map.put("title", report.title);
		map.put("content", Base64.encodeToString(report.content, Base64.NO_WRAP));
		EventTracker.trackEvent("_DESelf_Crash", map);
	}

	/**
	 * 上报已保存的事件
	 * 
	 * @param wait
	 *            为true时等待上报完成
	 */
	public static void upload(boolean wait) {
		UploadService.upload(SdkLauncher.getAppContext());
		if (wait) {
			final CountDownLatch done = new CountDownLatch(1);
			// The latch is released by a callback posted after the upload. await gives up after 30
			// seconds either way, and an interrupt ends the wait and restores the thread's flag.
			TaskQueue.postDbTask(new DbResultCallback() {
				public void onResult(Object result, SQLiteDatabase database) {
					done.countDown();
				}
			});
			try {
				done.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
