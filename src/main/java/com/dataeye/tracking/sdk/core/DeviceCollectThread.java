/*
 * Fills the shared SdkConfig.deviceInfo payload on a thread of its own: brand, model and OS
 * release from Build, language and SIM operator from TelephonyUtils, and a network label. The
 * fields are set one by one on the shared object, so EventTracker may send a payload that is only
 * partly filled. An exception skips the remaining fields and is only logged.
 */
package com.dataeye.tracking.sdk.core;

import android.content.Context;
import android.os.Build;

import com.dataeye.support.TelephonyUtils;
import com.dataeye.tracking.model.ReportPayload;
import com.dataeye.tracking.sdk.core.runtime.SdkLogger;
import com.dataeye.tracking.sdk.core.util.NetworkUtil;

/**
 * 在后台线程收集其余设备信息
 */
class DeviceCollectThread extends Thread {

	private final Context context;

	DeviceCollectThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			ReportPayload info = SdkConfig.deviceInfo;
			info.brand = Build.BRAND;
			info.model = Build.MODEL;
			info.osVersion = Build.VERSION.RELEASE;
			info.language = TelephonyUtils.getLanguageTag(context);
			info.operator = TelephonyUtils.getSimOperator(context);
			info.network = NetworkUtil.isWifiConnected(context) ? "wifi"
					: NetworkUtil.isMobileConnected(context) ? "mobile" : "none";
		} catch (Exception e) {
			SdkLogger.logError("Collect device info error, reason:" + e.getMessage(), e);
		}
	}
}
