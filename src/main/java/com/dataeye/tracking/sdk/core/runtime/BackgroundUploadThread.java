/*
 * One-shot worker that waits a second, then uploads pending data if the SDK is initialised and
 * Wi-Fi or mobile data is connected. It first stops LoopScheduler's periodic loop and does not
 * restart it.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.content.Context;

import com.dataeye.tracking.sdk.core.util.NetworkUtil;
import com.dataeye.tracking.sdk.core.SdkLauncher;

public class BackgroundUploadThread extends Thread {

	private Context context;

	private BackgroundUploadThread(Context context) {
		this.context = context;
	}

	public static BackgroundUploadThread create(Context context) {
		return new BackgroundUploadThread(context);
	}

	@Override
	public void run() {
		try {
			// The wait comes before the checks, so initialisation that finishes within this second
			// is still seen.
			sleep(1 * 1000);
			if (context == null) {
				SdkLogger
						.logDebugMessage("Invoke BackgroundUploadThread start, but context is null");
				return;
			}
			if (!SdkLauncher.initialized) {
				SdkLogger
						.logDebugMessage("Invoke BackgroundUploadThread start, need sdk init first");
				return;
			}

			if (NetworkUtil.isWifiConnected(context)
					|| NetworkUtil.isMobileConnected(context)) {
				LoopScheduler.stopLoop();
				// getUptime returns milliseconds since SdkLauncher was loaded, compared here
				// against 2.
				if (SdkLauncher.getUptime() > 2) {
					UploadService.upload(context);
				}
			}
		} catch (Exception e) {
			SdkLogger.logError(
					"Invoke BackgroundUploadThread.upload() error ,reason:"
							+ e.getMessage(), e);
		}
	}
}
