/*
 * Holds one lazily created shared instance that registers the app id and starts the ad SDK.
 */
package com.norneVio.BaiduUtils;

import android.content.Context;

import com.baidu.mobads.AdView;
import com.baidu.mobads.BaiduManager;

//单例模式，用于初始化百度sdk
public class BaiduMobAPI {
    private static BaiduMobAPI mInstance = null;

    private boolean mInited = false;

    public static BaiduMobAPI getInstance() {
        if (mInstance == null) {
            mInstance = new BaiduMobAPI();
        }
        return mInstance;
    }

    public void init(Context context, String adId) {
        // The flag is set on the first call with non-null arguments, so later calls are ignored,
        // even with another id.
        if (!mInited && context != null && adId != null) {
            mInited = true;

            AdView.setAppSid(context, adId);

            BaiduManager.init(context);
        }
    }

}
