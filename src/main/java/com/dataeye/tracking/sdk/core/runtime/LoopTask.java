/*
 * One run of the upload loop, which re-posts itself on LoopScheduler's handler. While
 * fastUploadPending is set, it uploads once the SDK is initialised and uptime reaches the
 * threshold, then clears the flag. On every run it also uploads once uptime reaches
 * slowIntervalMs/1000. The next delay is fastIntervalMs while the flag is still set, otherwise
 * uploadInterval if it has been changed from 60000, otherwise slowIntervalMs.
 */
package com.dataeye.tracking.sdk.core.runtime;

import com.dataeye.tracking.sdk.core.SdkLauncher;

class LoopTask implements Runnable {
	@Override
	public void run() {
		SdkLogger.logDebugMessage("LoopThread run , time:"
				+ System.currentTimeMillis());
		SdkLogger.logDebugMessage("LoopThread run , duration:"
				+ SdkLauncher.getUptime());

		if (LoopScheduler.fastUploadPending && SdkLauncher.initialized
				&& SdkLauncher.getUptime() >= 10L) {
			UploadService.upload(SdkLauncher.getAppContext());
			LoopScheduler.fastUploadPending = false;
		}
		if (SdkLauncher.getUptime() >= LoopScheduler.slowIntervalMs / 1000) {
			SdkLogger.logDebugMessage("LoopThread uploadAsync , time:"
					+ System.currentTimeMillis());
			UploadService.upload(SdkLauncher.getAppContext());
		}
		if (LoopScheduler.fastUploadPending) {
			LoopScheduler.loopHandler.postDelayed(this,
					LoopScheduler.fastIntervalMs);
			return;
		}
		// Example: uploadInterval set to 120000 gives a 120-second delay; left at 60000 it falls
		// through to slowIntervalMs, also 60000 by default.
		if (SdkLauncher.uploadInterval != 60000L) {
			LoopScheduler.loopHandler.postDelayed(this,
					SdkLauncher.uploadInterval);
			return;
		}
		LoopScheduler.loopHandler.postDelayed(this,
				LoopScheduler.slowIntervalMs);
	}
}
