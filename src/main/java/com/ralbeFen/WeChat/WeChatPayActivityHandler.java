/*
 * Routes a payment callback activity's onCreate and onNewIntent to a static callback when one is
 * registered. Otherwise the SDK handles the intent and delivers payment responses to
 * WeChatPayEventHandler, which forwards them to WeChatPayApi.
 */
package com.ralbeFen.WeChat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayActivityHandler {
    /**
     * WeChatPayApi.pay resets this to null before each payment, so payment intents take the SDK
     * path unless something sets it again afterwards.
     */
    public static WeChatPayActivityHandlerCallback mWeChatPayActivityHandlerCallback = null;
    
    private IWXAPI api;
    
    public void onCreate(Context context) {
        if (mWeChatPayActivityHandlerCallback == null) {
            api = WXAPIFactory.createWXAPI(context, WeChatApi.APP_ID);
            api.handleIntent(((Activity) context).getIntent(), new WeChatPayEventHandler());
        }
        else {
            mWeChatPayActivityHandlerCallback.onCreate(context);
        }
    }

    public void onNewIntent(Intent intent) {
        if (mWeChatPayActivityHandlerCallback == null) {
            // Depends on onCreate having run on this instance with no callback set, since only
            // that path assigns api.
            api.handleIntent(intent, new WeChatPayEventHandler());
        }
        else {
            mWeChatPayActivityHandlerCallback.onNewIntent(intent);
        }
    }
    
    public interface WeChatPayActivityHandlerCallback{
        public void onCreate(Context context);
        public void onNewIntent(Intent intent);
    }
}
