/*
 * Each run uploads without waiting, then reposts itself after the short interval while
 * NotifyLoop.enabled is set, otherwise after the long one.
 */
package com.dataeye.support;

/**
 * NotifyLoop 的循环任务：上报后按间隔再次投递自己
 */
class NotifyTask implements Runnable {

	public void run() {
		SdkCore.upload(false);
		NotifyLoop.handler.postDelayed(this,
				NotifyLoop.enabled ? NotifyLoop.shortIntervalMs : NotifyLoop.longIntervalMs);
	}
}
