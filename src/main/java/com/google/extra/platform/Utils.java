/*
 * Answers platform identity queries without being handed a Context. context() reaches the current
 * Application by reflection on ActivityThread and throws IllegalStateException when that fails.
 * Settings are reloaded from assets/platform.properties on every call, and a missing file or read
 * error gives empty. Device ids are the first element of TelephonyUtils' lists, and the channel
 * falls back to the MM channel when the assets one is empty.
 */
package com.google.extra.platform;

import android.content.Context;

import com.dataeye.support.ChannelUtils;
import com.dataeye.support.TelephonyUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * 游戏在平台上的身份：包名、设备与渠道，以及 assets/platform.properties 中的 appid、prjid、lsn
 */
public class Utils {
    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    private static String setting(String key) {
        Properties settings = new Properties();
        try {
            InputStream in = context().getAssets().open("platform.properties");
            settings.load(in);
            in.close();
        } catch (Exception e) {
            return "";
        }
        return settings.getProperty(key, "");
    }

    private static String first(List ids) {
        // String.valueOf turns a null first element into the text null.
        return ids == null || ids.isEmpty() ? "" : String.valueOf(ids.get(0));
    }

    public static String get_package_name() {
        return context().getPackageName();
    }

    public static String get_imei() {
        return first(TelephonyUtils.getDeviceIds(context()));
    }

    public static String get_imsi() {
        return first(TelephonyUtils.getSubscriberIds(context()));
    }

    public static String get_mmid() {
        String channel = ChannelUtils.getChannelFromAssets(context());
        return channel.length() > 0 ? channel : ChannelUtils.getChannelFromMM(context());
    }

    public static String get_appid() {
        return setting("appid");
    }

    public static String get_prjid() {
        return setting("prjid");
    }

    public static String get_lsn() {
        return setting("lsn");
    }
}
