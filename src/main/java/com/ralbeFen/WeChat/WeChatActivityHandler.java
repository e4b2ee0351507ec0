/*
 * Routes a WeChat callback activity's onCreate and onNewIntent either to a statically registered
 * callback or, when none is set, to the WeChat SDK, which parses the intent and hands the events
 * to a WeChatEventHandler.
 */
package com.ralbeFen.WeChat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatActivityHandler {
    public static WeChatActivityHandlerCallback mWeChatActivityHandlerCallback = null;
    
    private IWXAPI api;

    public void onCreate(Context context) {
        if (mWeChatActivityHandlerCallback == null) {
            api = WXAPIFactory.createWXAPI(context, WeChatApi.APP_ID);
            // The context must be an Activity, because its launching intent is read through a
            // cast.
            api.handleIntent(((Activity) context).getIntent(), new WeChatEventHandler());
        }
        else {
            mWeChatActivityHandlerCallback.onCreate(context);
        }
    }

    public void onNewIntent(Intent intent) {
        if (mWeChatActivityHandlerCallback == null) {
            // Only onCreate sets api, and only on the no-callback path, so this branch depends on
            // that earlier call on the same instance.
            api.handleIntent(intent, new WeChatEventHandler());
        }
        else {
            mWeChatActivityHandlerCallback.onNewIntent(intent);
        }
    }
    
    public interface WeChatActivityHandlerCallback{
        public void onCreate(Context context);
        public void onNewIntent(Intent intent);
    }
}
