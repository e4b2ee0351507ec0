/*
 * start ignores its context and only starts LoopScheduler's loop.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.content.Context;

/**
 * 数据收集器：开启定时上报
 */
public class DataCollector {

	public static void start(Context context) {
		LoopScheduler.startLoop();
	}
}
