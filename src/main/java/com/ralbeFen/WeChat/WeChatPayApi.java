/*
 * Runs an in-app WeChat payment in stages. init waits for WeChatApi to initialise and marks this
 * singleton ready only if payment is supported. pay checks readiness and the installed app, stores
 * the amount, description and user data, and starts GetPrepayIdTask, which posts a signed XML
 * order off the main thread. On success, sendPayReq signs a PayReq with the returned prepay id and
 * sends it through the SDK. The outcome comes back through WeChatPayEventHandler into onResp_Pay,
 * which fills the shared result and calls the stored callback.
 */
package com.ralbeFen.WeChat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.google.extra.platform.Utils;
import com.ralbeFen.MD5;
import com.ralbeFen.Util;
import com.libVigame.base.HttpUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPayApi {
    private static final String TAG = "WeChatApi";

    protected static WeChatPayApi mInstance = null;

    protected Activity mActivity = null;

    protected WeChatPayResult mWeChatPayResult = null;
    protected WeChatPayCallback mWeChatPayCallback = null;
    protected boolean mIsInited = false;
    /**
     * Set by each pay call and sent as out_trade_no in the order.
     */
    private String tradeId = "";

    public static WeChatPayApi getInstance() {
        if (mInstance == null) {
            mInstance = new WeChatPayApi();
        }
        return mInstance;
    }

    public void init(final Activity activity, final WeChatPayInitCallback weChatPayInitCallback) {
        // The activity is stored before the class check so the progress dialog has a host. If
        // WeChatApi cannot be loaded, the method returns without ever calling the callback.
        mActivity = activity;

        try {
            Class.forName("com.ralbeFen.WeChat.WeChatApi");
        } catch (ClassNotFoundException e) {
            return;
        }
        
        WeChatApi.getInstance().init(activity, new WeChatApi.InitCallback() {
            @Override
            public void onInitFinish(boolean success) {
                // The init callback fires only on success with payment support; a failure is
                // silent and leaves mIsInited false.
                if(success && WeChatApi.getInstance().isSupportPay()){
                    mIsInited = true;
                    if ( weChatPayInitCallback != null ) {
                        weChatPayInitCallback.onInitFinish();
                    }
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public void pay(final int price, final String desc, final String userdata, final String tradeId, final WeChatPayCallback weChatPayCallback) {
        // Clears any custom pay activity callback so the pay activity passes the response to the
        // SDK path.
        WeChatPayActivityHandler.mWeChatPayActivityHandlerCallback = null;
        WeChatPayResult weChatPayResult = new WeChatPayResult();
        weChatPayResult.setRetCode(0);

        this.tradeId = tradeId;

        boolean canPay = true;
        // The checks run in order, and only the first failing one sets the reason. The result is
        // then reported with retCode 0 and no network request is made.
        if(mIsInited == false){
            canPay = false;
            weChatPayResult.setReason("\u5fae\u4fe1\u652f\u4ed8\u5931\u8d25\uff0c\u5c1a\u672a\u521d\u59cb\u5316\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
        } else if(WeChatApi.getInstance().isSupportPay() == false){
            canPay = false;
            weChatPayResult.setReason("\u5fae\u4fe1\u652f\u4ed8\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u5c1d\u8bd5\u5176\u5b83\u652f\u4ed8\u65b9\u5f0f\uff01");
        }else if(WeChatApi.getInstance().isWXAppInstalled() == false){
            canPay = false;
            weChatPayResult.setReason("\u5fae\u4fe1\u5c1a\u672a\u5b89\u88c5\uff0c\u65e0\u6cd5\u652f\u4ed8\uff01");
        }else if(WeChatApi.getInstance().isWXAppSupportAPI() == false){
            canPay = false;
            weChatPayResult.setReason("\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e\uff0c\u65e0\u6cd5\u652f\u4ed8\uff0c\u8bf7\u5347\u7ea7\u5fae\u4fe1\u7248\u672c\uff01");
        }
        
        if(canPay == false){
            if(weChatPayCallback != null){
                weChatPayCallback.onResult(weChatPayResult);
            }
            return;
        }
        
        // The callback and result are kept in fields because onPostExecute and onResp_Pay report
        // later, from other entry points.
        mWeChatPayCallback = weChatPayCallback;
                
        mWeChatPayResult = new WeChatPayResult();
        mWeChatPayResult.setPrice(price);
        mWeChatPayResult.setDesc(desc);
        mWeChatPayResult.setUserdata(userdata);

        new GetPrepayIdTask().execute();
    }

    private String genNonceStr() {
        // Reuses the order-number format, so the nonce is a 21-character digit string.
        return genOutTradNo();
    }

    private long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Joins 14 date-time digits, the last 3 digits of the millisecond clock and 4 digits of a
     * random value, 21 characters in all.
     */
    private String genOutTradNo() {
        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyyMMddHHmmss");
        long time = System.currentTimeMillis();
        String strTime = String.valueOf(time);

        String out_trade_no = "";
        out_trade_no += dateformatter.format(new Date(time));
        out_trade_no += strTime.substring(strTime.length() - 3, strTime.length());
        Random r = new Random();

        // Masking with 0xFFFFFFFFL gives the unsigned, non-negative value. Values under 1000 are
        // zero-padded to four digits and larger ones keep only their first four, so 4294967295
        // contributes 4294.
        out_trade_no += String.format("%04d", (r.nextInt() & 0xFFFFFFFFL)).substring(0,4);//取随机数的无符号值
        
        return out_trade_no;
    }
    
    /**
     * Packs the project id, the user data and the app id into a JSON string, which is sent as the
     * order's attach field.
     */
    private String getAttach(final String userData){
        String prjid = Utils.get_prjid();
        String wbappid = Utils.get_appid();
        JSONObject json = new JSONObject();
        try {
            json.put("prjid", prjid);
            json.put("userdata", userData);
            json.put("wbappid", wbappid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Joins the entries in the map's iteration order as key=value& pairs, appends key=API_KEY, and
     * returns the uppercased MD5 hex, so callers must insert keys in ascending order.
     */
    private String genPackageSign(Map<String, String> param) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : param.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key);
            sb.append('=');
            sb.append(value);
            sb.append('&');
        }
        sb.append("key=");
        sb.append(WeChatApi.API_KEY);

        String sign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.d(TAG, sign);
        return sign;
    }

    /**
     * Builds the same signing string as genPackageSign but returns the MD5 hex without uppercasing
     * it.
     */
    private String genAppSign(Map<String, String> param) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : param.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key);
            sb.append('=');
            sb.append(value);
            sb.append('&');
        }
        sb.append("key=");
        sb.append(WeChatApi.API_KEY);

        String appSign = MD5.getMessageDigest(sb.toString().getBytes());
        Log.d(TAG, appSign);
        return appSign;
    }

    private String genProductArgs() {
        try {
            // LinkedHashMap keeps insertion order, and the keys are inserted alphabetically so the
            // signing string lists them sorted.
            Map<String,String> param = new LinkedHashMap<String,String>();
            param.put("appid", WeChatApi.APP_ID);
            param.put("attach", getAttach(mWeChatPayResult.getUserdata()));
            param.put("body", "" + mWeChatPayResult.getDesc());
            param.put("mch_id", WeChatApi.MCH_ID);
            param.put("nonce_str", genNonceStr());
            param.put("notify_url", WeChatApi.NOTIFYURL);
            param.put("out_trade_no", tradeId);
            param.put("spbill_create_ip", "127.0.0.1");
            param.put("total_fee", "" + mWeChatPayResult.getPrice());
            param.put("trade_type", "APP");

            // sign is added only after it is computed, so it is not part of its own input.
            param.put("sign", genPackageSign(param));

            String xmlstring = Util.toXml(param);

            // 将默认编码的字节按ISO8859-1重新解码
            xmlstring = new String(xmlstring.getBytes(), "ISO8859-1");

            return xmlstring;

        } catch (Exception e) {
            Log.d(TAG, "genProductArgs fail, ex = " + e.getMessage());
            // Any failure here, including an unsupported charset, gives null instead of an XML
            // body.
            return null;
        }
    }

    private void sendPayReq(final String xml) {
        // The response XML is decoded again to read prepay_id; onPostExecute has already checked
        // its return_code.
        Map<String,String> xmlMap = Util.decodeXml(xml);
        
        PayReq req = new PayReq();
        req.appId = WeChatApi.APP_ID;
        req.partnerId = WeChatApi.MCH_ID;
        req.prepayId = xmlMap.get("prepay_id");//刚刚获取的
        req.packageValue = "prepay_id=" + xmlMap.get("prepay_id");//固定前缀
        // A fresh nonce and a timestamp in whole seconds are made for the app-side signature,
        // separate from the order's nonce.
        req.nonceStr = genNonceStr();//随机数
        req.timeStamp = String.valueOf(genTimeStamp());//现在的时间戳 秒

        mWeChatPayResult.setPrepayId(req.prepayId);

        Map<String,String> param = new LinkedHashMap<String,String>();

        param.put("appid", req.appId);
        param.put("noncestr", req.nonceStr);
        param.put("package", req.packageValue);
        param.put("partnerid", req.partnerId);
        param.put("prepayid", req.prepayId);
        param.put("timestamp", req.timeStamp);

        // The app signature covers exactly these six fields, in this alphabetical order.
        req.sign = genAppSign(param);

        Log.d(TAG, param.toString());
        WeChatApi.getInstance().getIWXAPI().sendReq(req);
    }

    public void onResp_Pay(BaseResp resp){
        // Responses are ignored when no pay call has stored a result.
        if(mWeChatPayResult == null){
            return;
        }
        
        // Maps SDK error codes to result codes: 0 to 1, -1 to 0, -2 to 2. Any other code leaves
        // the stored code and reason as they were.
        if (resp.errCode == 0) {
            mWeChatPayResult.setRetCode(1);
            mWeChatPayResult.setReason("\u5fae\u4fe1\u652f\u4ed8\u6210\u529f");
        } else if(resp.errCode == -1) {
            mWeChatPayResult.setRetCode(0);
            mWeChatPayResult.setReason("\u5fae\u4fe1\u652f\u4ed8\u5931\u8d25");
        }else if(resp.errCode == -2) {
            mWeChatPayResult.setRetCode(2);
            mWeChatPayResult.setReason("\u5fae\u4fe1\u652f\u4ed8\u53d6\u6d88");
        }
        
        mWeChatPayCallback.onResult(mWeChatPayResult);
    }
    
    private class GetPrepayIdTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Shown on the activity given to init and dismissed in onPostExecute.
            dialog = ProgressDialog.show(mActivity, "\u63d0\u793a", "\u6b63\u5728\u83b7\u53d6\u9884\u652f\u4ed8\u8ba2\u5355...");
        }

        @Override
        protected void onPostExecute(String xml) {
            if (dialog != null) {
                dialog.dismiss();
            }

            Map<String,String> xmlMap = Util.decodeXml(xml);

            // Only a return_code of SUCCESS, compared without regard to case, goes on to the
            // app-side request; anything else reports retCode 0 through the stored callback.
            if ("SUCCESS".equalsIgnoreCase(xmlMap.get("return_code"))) {
                sendPayReq(xml);
            } else {
                mWeChatPayResult.setRetCode(0);
                mWeChatPayResult.setReason("\u652f\u4ed8\u5931\u8d25\uff0c\u83b7\u53d6\u8ba2\u5355\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                mWeChatPayCallback.onResult(mWeChatPayResult);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread: it builds the signed XML, posts it to the order
            // endpoint and returns the raw response body.
            String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";

            String entity = genProductArgs();

            Log.d(TAG, entity);

            String content = HttpUtil.post(url, entity);

            Log.d(TAG, content);
            return content;
        }
    }
    
    public interface WeChatPayInitCallback{
        public void onInitFinish();
    }
    
    public interface WeChatPayCallback{
        public void onResult(WeChatPayResult weChatPayResult);
    }
}
