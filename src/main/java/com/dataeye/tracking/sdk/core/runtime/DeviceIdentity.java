/*
 * Caches a uid kept in the DC_UID preference. initIdentity makes a random UUID without dashes (32
 * hex characters) only when none is stored and createIfMissing is set. getUid rereads the
 * preference while the cache is empty and never returns null.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.tracking.sdk.core.SdkLauncher;

import java.util.UUID;

/**
 * 设备唯一身份，首次初始化时生成并保存
 */
public class DeviceIdentity {

	private static String uid;

	public static void initIdentity(Context context, boolean createIfMissing) {
		uid = PrefsHelper.getString(context, "DC_UID", "");
		if (TextUtils.isEmpty(uid) && createIfMissing) {
			uid = UUID.randomUUID().toString().replace("-", "");
			PrefsHelper.putString(context, "DC_UID", uid);
		}
	}

	public static String getUid() {
		if (TextUtils.isEmpty(uid) && SdkLauncher.getAppContext() != null) {
			uid = PrefsHelper.getString(SdkLauncher.getAppContext(), "DC_UID", "");
		}
		return uid == null ? "" : uid;
	}
}
