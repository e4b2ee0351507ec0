package com.ralbeFen.WeChat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.dmservice.Base64;
import com.google.extra.platform.Utils;
import com.ralbeFen.Util;
import com.libVigame.base.HttpUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class WeChatApi{
    private static final String TAG = "WeChatApi";
    private static final String PREFS_NAME = "ralbeFenPrefsFile";

    /**
     * Single instance returned by getInstance, created on its first call and kept for the life of
     * the process.
     */
    private static WeChatApi mInstance = null;
    private IWXAPI msgApi = null;
    /**
     * These credentials are static and are overwritten by init's asset scan and by parseParam.
     * Every request built later reads whatever values they hold at that moment.
     */
    public static String APP_ID = "";
    public static String APP_SECRET = "";
    public static String MCH_ID = "";
    public static String API_KEY = "";
    public static String NOTIFYURL = "";
    /**
     * Holds only a login whose token exchange or refresh succeeded, because both token tasks
     * assign it only in their success branch.
     */
    private WeChatLoginResult mWeChatLoginResult = null;
    private WeChatUserInfo mWeChatUserInfo = null;
    /**
     * One pending login callback. Each login call replaces it, so only the latest caller gets the
     * authorization result.
     */
    private LoginCallback mLoginCallback = null;
    /**
     * Set on the UI thread just before each share is sent. onResp_SendMessage reports to whichever
     * callback was stored last.
     */
    private ShareCallback mShareCallback = null;
    private Activity mActivity = null;
    private String accesstoken = null;
    /**
     * Random state for the outstanding authorization request. It is cleared once a matching reply
     * arrives, so the same reply delivered a second time no longer matches.
     */
    private String mAuthState = null;
    private static final SecureRandom mStateRandom = new SecureRandom();
    /**
     * Becomes true either when local assets supplied an app id or when the remote configuration
     * has been parsed.
     */
    private boolean mIsInited = false;
    public static WeChatApi getInstance(){
        if(mInstance == null)
            mInstance = new WeChatApi();
        return mInstance;
    }
    public IWXAPI getIWXAPI()
    {
        return msgApi;
    }

    public String getAppid()
    {
        return APP_ID;
    }

    /**
     * Tries to load the host app's <package>.wxapi.WXEntryActivity. That class is where the SDK
     * delivers replies, so its presence means login and sharing replies can come back. init must
     * have run first, because mActivity is dereferenced.
     */
    public boolean isSupportCommon()
    {
        boolean ret = false;
        ClassLoader classloader = mActivity.getClassLoader();
        try {
            classloader.loadClass(mActivity.getPackageName() + ".wxapi.WXEntryActivity");
            ret = true;
        } catch (ClassNotFoundException e) {

        }
        return ret;
    }

    /**
     * Same class-loading probe for <package>.wxapi.WXPayEntryActivity, which receives payment
     * replies.
     */
    public boolean isSupportPay()
    {
        boolean ret = false;
        ClassLoader classloader = mActivity.getClassLoader();
        try {
            classloader.loadClass(mActivity.getPackageName() + ".wxapi.WXPayEntryActivity");
            ret = true;
        } catch (ClassNotFoundException e) {

        }
        return ret;
    }

    public void init(Activity activity) {
        init(activity, (InitCallback)null);
    }

    /**
     * Each call replaces the activity and the IWXAPI. The asset scan and the initial registration
     * happen only while the app id is not yet registered. On a remote-only setup, initCallback
     * fires only after a fetch succeeds; the waiting callbacks are only ever called with true.
     */
    public void init(Activity activity, final InitCallback initCallback, boolean updateForce)
    {
        mActivity = activity;
        // A new IWXAPI is created on every init call, even after registration. initWXInfo skips
        // registerApp once mRegisted is set, but the share and login paths call registerApp again
        // before each request.
        msgApi = WXAPIFactory.createWXAPI(mActivity, null);

        boolean fIsLocal = false;
        if(mRegisted == false)
        {
            try{
                String package_name = Utils.get_package_name();
                // Every .xml file under wxids is parsed in turn. A file whose <package> text
                // equals the package name (ignoring case) supplies appid and, when present,
                // appkey. A later matching file overwrites an earlier one.
                String[] list = mActivity.getAssets().list("wxids");
                if(list != null && list.length > 0)
                {
                    for(String file: list)
                    {
                        if(file.endsWith(".xml"))
                        {
                            InputStream inputStream = mActivity.getAssets().open("wxids/" + file);
                            //创建一个解析xml的工厂对象
                            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                            //解析xml
                            DocumentBuilder db = dbFactory.newDocumentBuilder();
                            Document doc;
                            try {
                                doc = db.parse(inputStream);
                            } finally {
                                inputStream.close();
                            }
                            Element rootElement = doc.getDocumentElement();
                            if(rootElement != null)
                            {
                                Element elePackage = (Element)rootElement.getElementsByTagName("package").item(0);
                                if(elePackage != null && elePackage.getTextContent().equalsIgnoreCase(package_name))
                                {
                                    Element eleAppId = (Element)rootElement.getElementsByTagName("appid").item(0);
                                    if(eleAppId != null)
                                    {
                                        APP_ID = eleAppId.getTextContent();
                                        Element eleAppKey = (Element)rootElement.getElementsByTagName("appkey").item(0);
                                        if(eleAppKey != null)
                                        {
                                            APP_SECRET = eleAppKey.getTextContent();
                                        }
                                        // The local path counts as found only when an appid
                                        // element exists; a matching package alone is not enough.
                                        fIsLocal = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }catch(IOException e){
                e.printStackTrace();
            }catch (ParserConfigurationException e){
                e.printStackTrace();
            }catch (SAXException e){
                e.printStackTrace();
            }
        }

        // With local ids, the plugin is ready at once and initCallback fires here. The remote
        // fetch is still started so the merchant fields get filled. Its callback calls
        // initCallback only when no local ids were found, so initCallback fires at most once per
        // init call.
        if(!mIsInited)
        {
            //如果是本地资源，则插件立即初始化完成
            //如果是在线资源，则获取到参数后再进行插件状态的同步
            if(fIsLocal && initWXInfo())
            {
                mIsInited = true;
                if(initCallback != null)
                    initCallback.onInitFinish(true);
            }
            // Copied into a final local so the anonymous callback below can read it.
            boolean fIsLocal2 = fIsLocal;
            initGetWXInfo(new InitGetWXInfoCallback() {
                @Override
                public void onInitFinish(boolean success) {
                    if(success)
                    {
                        mIsInited = true;
                        if(fIsLocal2 == false)
                        {
                            if(initWXInfo() && initCallback != null)
                                initCallback.onInitFinish(true);
                        }
                    }
                }
            });
        }
        else
        {
            // Already initialized: the caller is told straight away, on the calling thread.
            if(initCallback != null)
                initCallback.onInitFinish(true);
        }


    }
    public void init(Activity activity, final InitCallback initCallback) {

        init(activity, initCallback, false);
    }

    public boolean isInited(){
        return mIsInited;
    }
    /**
     * Set once registerApp has been called with the current APP_ID. isWXAppInstalled and login
     * refuse to work until then.
     */
    private boolean mRegisted = false;
    /**
     * Registers APP_ID with the SDK only on the first call; later calls just return. It returns
     * true in every case, so callers' checks of the result always pass.
     */
    public boolean initWXInfo()
    {
        if(mRegisted == false)
        {
            msgApi.registerApp(APP_ID);
        }
        mRegisted = true;
        return true;
    }

    /**
     * Returns the cached config reply stored under the TAG key, or an empty string when nothing
     * has been saved yet.
     */
    protected String readFromFile(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String val =  settings.getString(TAG, "");
        return val;
    }
    /**
     * commit writes synchronously, so the value is on disk when this returns.
     */
    protected void saveToFile(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = sharedPreferences.edit();
        sharedata.putString(TAG, value);
        sharedata.commit();
    }

    /**
     * Accepts the config reply only when it decodes to a map whose resultCode parses as 0 and that
     * has all five keys. For example, resultCode 0 with all keys present replaces the credentials
     * and sets the state to 2. resultCode 3, or any missing key, returns false and changes
     * nothing. A resultCode that is not a number makes Integer.parseInt throw
     * NumberFormatException, which is not caught here.
     */
    private boolean parseParam(String xmlstring){
        Map<String, String> xml = Util.decodeXml(xmlstring);
        if(xml == null)
            return false;

        String val = null;
        int iRet = 0;
        val = xml.get("resultCode");
        if(val == null)
            return false;
        iRet = Integer.parseInt(val);
        if(iRet != 0)
            return false;

        String tappid = null;
        String tmchid = null;
        String tappkey = null;
        String tapikey = null;
        String tnotifyurl = null;
        tappid = xml.get("appid");
        tmchid = xml.get("mchid");
        tapikey = xml.get("apikey");
        tappkey = xml.get("appsecret");
        tnotifyurl = xml.get("notifyurl");
        if(tappid == null
                || tmchid == null
                || tapikey == null
                || tappkey == null
                || tnotifyurl == null)
        {
            return false;
        }
        // Uses the same lock as initGetWXInfo, so a caller that sees state 2 there also sees the
        // new credentials.
        synchronized(this){
            APP_ID = tappid;
            MCH_ID = tmchid;
            API_KEY = tapikey;
            APP_SECRET = tappkey;
            NOTIFYURL = tnotifyurl;
            mGetWXInfo = 2;
        }
        //在主线程中通知等待参数的回调
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Iterator<InitGetWXInfoCallback> waiting = mInitGetWXInfoCallbackList.iterator();
                while(waiting.hasNext()) {
                    InitGetWXInfoCallback tInitGetWXInfoCallback = waiting.next();
                    if(tInitGetWXInfoCallback != null)
                        tInitGetWXInfoCallback.onInitFinish(true);
                    waiting.remove();
                }
            }
        });
        return true;
    }

    public interface InitGetWXInfoCallback {
        public void onInitFinish(boolean success);
    }
    /**
     * Fetch state: 0 means no request yet or the last one failed, 1 means a request is running,
     * and 2 means the parameters were parsed.
     */
    private int mGetWXInfo = 0;  // 0没有请求 1正在请求 2请求成功
    private List<InitGetWXInfoCallback> mInitGetWXInfoCallbackList = new ArrayList<InitGetWXInfoCallback>();
    /**
     * Callers arriving while a fetch runs are queued rather than starting a second request. In
     * state 2 the callback runs immediately on the caller's thread. In state 0, the state moves to
     * 1 under the lock, so exactly one caller goes on to load the cache and the network.
     */
    public void initGetWXInfo(final InitGetWXInfoCallback initGetWXInfoCallback) {
        boolean needget = false;
        synchronized(this){
            if(mGetWXInfo == 2) {
                initGetWXInfoCallback.onInitFinish(true);
                return;
            }
            else if(mGetWXInfo == 1){
                mInitGetWXInfoCallbackList.add(initGetWXInfoCallback);
                return;
            }
            else if(mGetWXInfo == 0){
                needget = true;
                mGetWXInfo = 1;
                mInitGetWXInfoCallbackList.add(initGetWXInfoCallback);
            }
        }
        if(needget)
        {
            // The cached reply from an earlier run is parsed first. When it is valid, queued
            // callbacks fire from the cache before any network reply arrives.
            boolean b_isParsed = false;
            String string = readFromFile(mActivity);
            if(string != null && string.length() > 0)
            {
                Log.d(TAG, "read success");
                b_isParsed = parseParam(string);
            }
            // The device and project identifiers are joined as a query string, then Base64-encoded
            // into a single value parameter.
            String params = "pid=" + Utils.get_prjid() + "&lsn=" + Utils.get_lsn() + "&imsi="+ Utils.get_imsi() + "&chlid=" + Utils.get_mmid()
                    + "&appid=" + Utils.get_appid() + "&imei=" + Utils.get_imei() + "&package=" + Utils.get_package_name();
            final String params_b64enc = Base64.encode(params.getBytes());
            final boolean b_isParsed2 = b_isParsed;
            new Thread() {
                public void run() {
                    final String url = "https://cfg.vendor.example/getWxApp/v1?value=" + params_b64enc;
                    final String content = HttpUtil.get(url);
                    // An empty reply resets the state to 0 and leaves the queued callbacks
                    // waiting. They fire only when a later initGetWXInfo call succeeds.
                    if(content == null || content.length() == 0) {
                        retryGetWXInfo();
                        return;
                    }
                    Log.d(TAG, url);


                    //开始进行解析
                    if(!b_isParsed2 && !parseParam(content))
                        retryGetWXInfo();

                    // The reply is saved even when parsing failed, and it replaces the cached copy
                    // read on the next run.
                    mActivity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            saveToFile(mActivity, content);
                        }
                    });
                }
            }.start();
        }
    }

    //没有取到参数，下次请求时重新获取，等待的回调在取到参数后通知
    private synchronized void retryGetWXInfo() {
        if(mGetWXInfo == 1)
            mGetWXInfo = 0;
    }

    /**
     * Returns false before registration without asking the SDK.
     */
    public boolean isWXAppInstalled()
    {
        if(mRegisted == false)
            return false;
        return msgApi.isWXAppInstalled();
    }

    public boolean isWXAppSupportAPI()
    {
        if(mRegisted == false)
            return false;
        return true;
    }
    /**
     * Checks in a fixed order, and the first failing check's reason is reported. On failure the
     * callback gets a result with code 0 on the calling thread. On success nothing is reported
     * here, and the result arrives later through onResp_SendMessage.
     */
    private boolean checkShareValid(final ShareCallback shareCallback)
    {
        boolean ret = false;
        WeChatShareResult wechatShareResult = new WeChatShareResult();
        wechatShareResult.setRetCode(0);
        if(!mIsInited) {
            wechatShareResult.setReason("微信分享失败，尚未初始化完成，请稍后再试！");
        }else if (!getInstance().isWXAppInstalled()) {
            wechatShareResult.setReason("微信尚未安装，无法分享！");
        } else if (!getInstance().isWXAppSupportAPI()) {
            wechatShareResult.setReason("微信版本过低，无法分享，请升级微信版本！");
        }
        else
            ret = true;

        if(!ret && shareCallback != null)
            shareCallback.onResult(wechatShareResult);

        return ret;
    }
    public void shareText(
            final String title,
            final String message,
            final int scene,
            final ShareCallback shareCallback)
    {
        if(!checkShareValid(shareCallback))
            return;
        // The worker only waits 100 ms. Building and sending the request then happens on the UI
        // thread.
        new Thread(new Runnable(){
            public void run() {
                try {
                    // 延迟100毫秒
                    Thread.sleep(100);
                    // 在主线程中发送消息
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Stored just before sending, so the SDK reply is matched to this
                            // call's callback. Another share started before the reply arrives
                            // replaces it.
                            mShareCallback = shareCallback;

                            String msgtext = message;
                            // An empty message falls back to the title, so the text object carries
                            // some text.
                            if(msgtext.length() <= 0)
                                msgtext = title;
                            WXTextObject wxTextObject = new WXTextObject(msgtext);
                            sendMessageToWX(
                                    title,
                                    message,
                                    scene,
                                    null,
                                    wxTextObject);
                        }
                      });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void shareWebpage(
                final String url,
    		    final String title,
                final String message,
                final int scene,
                final Bitmap bitmap,
                final ShareCallback shareCallback) {
        if(!checkShareValid(shareCallback))
            return;
        new Thread(new Runnable(){
                public void run() {
                    try {
                        // 延迟100毫秒
                        Thread.sleep(100);
                        // 在主线程中发送消息
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                mShareCallback = shareCallback;

                                // The page URL goes in the media object, while title, description
                                // and the optional thumbnail go on the message.
                                WXWebpageObject webpage = new WXWebpageObject(url);
                                sendMessageToWX(title, message, scene, bitmap, webpage);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
        }).start();
    }

    public void shareImage(
                final String title,
                final String message,
                final int scene,
                final Bitmap bitmap,
                final ShareCallback shareCallback)
    {
        if(!checkShareValid(shareCallback))
            return;
        new Thread(new Runnable(){
                public void run() {
                    try {
                        // 延迟100毫秒
                        Thread.sleep(100);
                        // 在主线程中发送消息
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                mShareCallback = shareCallback;

                                // The same bitmap serves as the shared image and, after
                                // compression in sendMessageToWX, as its thumbnail.
                                WXImageObject image = new WXImageObject(bitmap);
                                sendMessageToWX(title, message, scene, bitmap, image);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
        }).start();
    }

    public void shareMiniProgram(
                final String url,
                final String userName,
                final String path,
                final String title,
                final String message,
                final int scene,
                final Bitmap bitmap,
                final ShareCallback shareCallback)
    {
        if(!checkShareValid(shareCallback))
            return;
        new Thread(new Runnable(){
        public void run() {
            try {
                // 延迟100毫秒
                Thread.sleep(100);
                // 在主线程中发送消息
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mShareCallback = shareCallback;

                        // webpageUrl is what clients without mini program support open instead.
                        // The release build is always targeted.
                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                        miniProgramObj.webpageUrl = url;            // 兼容低版本的网页链接
                        miniProgramObj.miniprogramType= WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
                        miniProgramObj.userName      = userName;     // 小程序原始id
                        miniProgramObj.path          = path;         // 小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"

                        sendMessageToWX(title, message, scene, bitmap, miniProgramObj);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        }).start();
    }
    /**
     * Builds the message and the request, then sends it. The reply comes back through
     * onResp_SendMessage.
     */
    private void sendMessageToWX(
            String title,
            String description,
            int scene,
            Bitmap bitmap,
            WXMediaMessage.IMediaObject mediaObject)
    {
    	WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = title;
        msg.description = description;
        
        // The thumbnail is compressed by BitmapUtil before conversion to bytes.
        if(bitmap != null){
            Bitmap bmpreduce = BitmapUtil.bmpCompress(bitmap);
            msg.thumbData = BitmapUtil.bmpToByteArray(bmpreduce, true);
            Log.d(TAG, "msg.thumbData.length = " + msg.thumbData.length);
        }
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();        
        req.message = msg;
        req.scene = scene;
        // The transaction tag combines the media type and the current time. A type value t at time
        // 12345 gives "t_12345"; with no media object it is just "12345".
        req.transaction = (mediaObject == null ? String.valueOf(System.currentTimeMillis()) :mediaObject.type() + "_" + System.currentTimeMillis());
        // APP_ID is registered again right before sending, so any value parseParam set later is
        // the one used.
        msgApi.registerApp(APP_ID);
        msgApi.sendReq(req);
    }

    /**
     * Sends the launch request directly. It skips the install and initialization checks that
     * sharing and login perform.
     */
    protected void launchWXMiniProgram(String userName, String path)
    {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; //小程序源ID
        req.path = path;         //拉起的小程序页面的可带参路径，不填默认拉起主页
        req.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;//哪个版本，正式、测试或是预发布
        msgApi.registerApp(APP_ID);
        msgApi.sendReq(req);
    }
    /**
     * Logged in means the token result has code 1 and its lifetime has not passed. For example,
     * expiresIn 7200 keeps the login valid for 7,200,000 ms after loginTimeMillis.
     */
    public boolean isLogined(){
    	if(mWeChatLoginResult == null)
    		return false;
    	WeChatLoginAccessTokenResult weChatLoginAccessTokenResult = mWeChatLoginResult.getWeChatLoginAccessTokenResult();
        if(weChatLoginAccessTokenResult.getRetCode() != 1)
        	return false;
        long now = System.currentTimeMillis();
        long loginTime = weChatLoginAccessTokenResult.loginTimeMillis;
        int expiresIn = weChatLoginAccessTokenResult.expiresIn;
        if(now - loginTime < expiresIn * 1000)
            return true;
        return false;
    }
    public WeChatLoginResult getLoginResult(){
    	if(!isLogined())
        	return null;
    	return mWeChatLoginResult;
    }
    public WeChatUserInfo getUserInfo(){
    	return mWeChatUserInfo;
    }

    //获取微信用户信息，未登录时先登录
    public void updateUserInfo(final UpdateUserInfoCallback updateUserInfoCallback)
    {
        if(mWeChatLoginResult == null || mWeChatLoginResult.getRetCode() == 0)
        {
            login(new LoginCallback() {
                @Override
                public void onResult(WeChatLoginResult weChatLoginResult) {
                    if(weChatLoginResult == null || weChatLoginResult.getRetCode() == 0){
                        WeChatUserInfo weChatUserInfo = new WeChatUserInfo();
                        weChatUserInfo.setRetCode(0);
                        weChatUserInfo.setReason("更新用户信息错误，登录失败");
                        updateUserInfoCallback.onResult(weChatUserInfo);
                        return;
                    }
                    updateUserInfo2(updateUserInfoCallback);
                }
            });
        }
        else
        {
            updateUserInfo2(updateUserInfoCallback);
        }
    }
    
    public interface UpdateUserInfoCallback {
        public void onResult(WeChatUserInfo weChatUserInfo);        
    }
    //该函数使用的前提是，mWeChatLoginResult必须不为空并且accesstoken和openid都是有效的
    public void updateUserInfo2(final UpdateUserInfoCallback updateUserInfoCallback){
        new Thread(new Runnable() {
            public void run() {
                WeChatLoginAccessTokenResult weChatLoginAccessTokenResult = mWeChatLoginResult.getWeChatLoginAccessTokenResult();
                final String userinfoUrl = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                        weChatLoginAccessTokenResult.accessToken,
                        weChatLoginAccessTokenResult.openid);
                Log.d(TAG, "request userinfo");
                final String getUserInfoResponse = HttpUtil.get(userinfoUrl);
                final WeChatUserInfo weChatUserInfo = new WeChatUserInfo();
                if(weChatUserInfo.parse(getUserInfoResponse))
                {
                    mWeChatUserInfo = weChatUserInfo;
                    mWeChatUserInfo.setToken(mWeChatLoginResult.getWeChatLoginAccessTokenResult().accessToken);
                }
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        updateUserInfoCallback.onResult(weChatUserInfo);
                    }
                });
            }
        }).start();
    }

    public interface LoginCallback {
    	public void onResult(WeChatLoginResult loginResult);    	
    }
    public void login(LoginCallback loginCallback)
    {
        login(false, loginCallback);
    }
    /**
     * Reuses the stored result object, so failure codes and reasons are written onto it. Not
     * registered or not installed: the callback fires at once. isForce, or no valid token: a fresh
     * authorization starts. Token within expiresIn: the stored result is returned. Within 30 days
     * of login: the token is refreshed. Otherwise a fresh authorization starts.
     */
    public void login(boolean isForce, LoginCallback loginCallback) {
        // The static callback on WeChatActivityHandler is cleared before a new login begins.
        WeChatActivityHandler.mWeChatActivityHandlerCallback = null;
        mLoginCallback = loginCallback;
        WeChatLoginResult weChatLoginResult = mWeChatLoginResult != null ? mWeChatLoginResult : new WeChatLoginResult();

        boolean ret = true;
        if(mRegisted == false)
        {
            weChatLoginResult.setRetCode(0);
            weChatLoginResult.setReason("登录微信失败，尚未初始化完成，请稍后再试！");
            ret = false;
        }else if (!getInstance().isWXAppInstalled()) {
            weChatLoginResult.setRetCode(0);
            weChatLoginResult.setReason("微信登录授权失败，尚未安装微信！");
            ret = false;
        } else if (!getInstance().isWXAppSupportAPI()) {
            weChatLoginResult.setRetCode(0);
            weChatLoginResult.setReason("微信登录授权失败，版本过低，请升级微信版本！");
            ret = false;
        }

        if(!ret){
            if(loginCallback != null)
                loginCallback.onResult(weChatLoginResult);
        }
        else if(isForce)
        {
            loginAuth();
        }
        else
        {
            WeChatLoginAccessTokenResult weChatLoginAccessTokenResult = weChatLoginResult.getWeChatLoginAccessTokenResult();
            if(weChatLoginAccessTokenResult.getRetCode() != 1)
            {
                loginAuth();
            }
            else
            {
                long now = System.currentTimeMillis();
                long loginTime = weChatLoginAccessTokenResult.loginTimeMillis;
                int expiresIn = weChatLoginAccessTokenResult.expiresIn;
                if(now - loginTime < expiresIn * 1000)
                {
                    loginCallback.onResult(weChatLoginResult);
                }
                else
                {
                    // refresh_token有效期为30天
                    if(now - loginTime < 30L * 24 * 3600 * 1000)
                    {
                        weChatLoginResult.setRetCode(0);
                        weChatLoginResult.setReason("正在更新微信登录信息...");
                        // From API 11 on, the task uses the thread pool. Plain execute is used on
                        // older versions.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)//API 11
                        {
                            new UpdateLoginAccessTokenTask(weChatLoginResult).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        else
                        {
                            new UpdateLoginAccessTokenTask(weChatLoginResult).execute();
                        }
                    }
                    else
                    {
                        loginAuth();
                    }
                }
            }
        }
    }
    /**
     * Refreshes the access token in the background and shows a progress dialog on the UI thread
     * while it runs. On failure it calls login again. The token result then has code 0, so that
     * call starts a fresh authorization instead of refreshing again.
     */
    private class UpdateLoginAccessTokenTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        WeChatLoginResult weChatLoginResult = null;
        public UpdateLoginAccessTokenTask(WeChatLoginResult weChatLoginResult)
        {
            this.weChatLoginResult = weChatLoginResult;
        }
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(mActivity, "提示", "正在更新微信登录信息...");
        }

        @Override
        protected void onPostExecute(Void unused) {
            if(dialog != null)
                dialog.dismiss();
            if(weChatLoginResult.getRetCode() == 1){
                mLoginCallback.onResult(weChatLoginResult);
            }
            else{
                login(mLoginCallback);
            }
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // The refresh request sends APP_ID and the stored refresh token, without the secret.
            WeChatLoginAccessTokenResult weChatLoginAccessTokenResult = weChatLoginResult.getWeChatLoginAccessTokenResult();
            String refreshToken = weChatLoginAccessTokenResult.refreshToken;
            final String url = String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&refresh_token=%s&grant_type=refresh_token",
                                                WeChatApi.APP_ID, refreshToken);
            Log.d(TAG, "refresh access token");
            String response = HttpUtil.get(url);
            if(response == null || response.length() == 0){
                weChatLoginAccessTokenResult.localRetCode = WeChatLoginAccessTokenResult.LocalRetCode.ERR_HTTP;
                weChatLoginAccessTokenResult.setRetCode(0);
                weChatLoginResult.setRetCode(0);
                weChatLoginResult.setReason("登录微信失败，更新微信参数错误");
            }
            else{
                weChatLoginAccessTokenResult.parseFrom(response);
                if(weChatLoginAccessTokenResult.localRetCode != WeChatLoginAccessTokenResult.LocalRetCode.ERR_OK){
                    weChatLoginAccessTokenResult.setRetCode(0);
                    weChatLoginResult.setRetCode(0);
                    weChatLoginResult.setReason("登录微信失败，原因" + weChatLoginAccessTokenResult.localRetCode.name());
                }
                else{
                    Log.d(TAG, "onPostExecute, accessToken received");
                    weChatLoginAccessTokenResult.setRetCode(1);
                    weChatLoginResult.setRetCode(1);
                    weChatLoginResult.setReason("登录微信成功");
                    // The refreshed token replaces the stored login. This assignment happens on
                    // the background thread.
                    mWeChatLoginResult = weChatLoginResult;
                }
            }
            return null;
        }                       
    }

    /**
     * Sends a new authorization request after a 100 ms wait, on the UI thread. A fresh state is
     * generated each time, so only the most recent request's reply can match.
     */
    private void loginAuth(){
        new Thread(new Runnable(){
            public void run() {
                try {
                    // 延迟100毫秒
                    Thread.sleep(100);
                    // 在主线程中发送授权请求
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            mAuthState = newAuthState();
                            req.state = mAuthState;
                            msgApi.registerApp(APP_ID);
                            msgApi.sendReq(req);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Turns 16 random bytes into 32 lowercase hex characters. The & 0xff keeps negative bytes from
     * sign-extending, so byte -1 gives "ff" rather than "ffffffff".
     */
    private static String newAuthState() {
        byte[] bytes = new byte[16];
        mStateRandom.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
    /**
     * Exchanges the authorization code for an access token, using APP_ID and APP_SECRET. Whatever
     * the outcome, onPostExecute passes the result to mLoginCallback.
     */
    public class GetLoginAccessTokenTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        WeChatLoginResult weChatLoginResult = null;

        public GetLoginAccessTokenTask(WeChatLoginResult weChatLoginResult) {
            this.weChatLoginResult = weChatLoginResult;
        }
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(mActivity, "提示", "正在登录中...");
        }

        @Override
        protected void onPostExecute(Void unused) {
            if(dialog != null)
                dialog.dismiss();
            mLoginCallback.onResult(weChatLoginResult);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            WeChatLoginAuthResult weChatLoginAuthResult = weChatLoginResult.getWeChatLoginAuthResult();
            WeChatLoginAccessTokenResult weChatLoginAccessTokenResult= weChatLoginResult.getWeChatLoginAccessTokenResult();
            String authorizationCode = weChatLoginAuthResult.code;
            final String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                                            WeChatApi.APP_ID, WeChatApi.APP_SECRET, authorizationCode);
            Log.d(TAG, "get access token");
            String response = HttpUtil.get(url);
            if(response == null || response.length() == 0){
                weChatLoginAccessTokenResult.localRetCode = WeChatLoginAccessTokenResult.LocalRetCode.ERR_HTTP;
                weChatLoginAccessTokenResult.setRetCode(0);
                weChatLoginResult.setRetCode(0);
                weChatLoginResult.setReason("登录微信失败，获取授权信息错误");
            }
            else{
                weChatLoginAccessTokenResult.parseFrom(response);
                if(weChatLoginAccessTokenResult.localRetCode != WeChatLoginAccessTokenResult.LocalRetCode.ERR_OK){
                    weChatLoginAccessTokenResult.setRetCode(0);
                    weChatLoginResult.setRetCode(0);
                    weChatLoginResult.setReason("登录微信失败，原因" + weChatLoginAccessTokenResult.localRetCode.name());
                }
                else{
                    Log.d(TAG, "onPostExecute, accessToken received");
                    weChatLoginAccessTokenResult.setRetCode(1);
                    weChatLoginResult.setRetCode(1);
                    weChatLoginResult.setReason("登录微信成功");
                    // Only a successful exchange replaces the stored login. Failures are reported
                    // but leave the earlier login in place.
                    mWeChatLoginResult = weChatLoginResult;
                }
            }
            return null;
        }                       
    }

    /**
     * Handles the SDK's reply to an authorization request. It does nothing when no login is
     * waiting, and always builds a fresh result rather than reusing the stored one.
     */
    public void onResp_SendAuth(BaseResp resp) {
        if(mLoginCallback == null) {
            return;
        }

        WeChatLoginResult weChatLoginResult= new WeChatLoginResult();
        WeChatLoginAuthResult weChatLoginAuthResult = weChatLoginResult.getWeChatLoginAuthResult();

        if (!(resp instanceof SendAuth.Resp)) {
            weChatLoginAuthResult.setRetCode(0);
            weChatLoginResult.setRetCode(0);
            weChatLoginResult.setReason("授权登录发生错误");
            mLoginCallback.onResult(weChatLoginResult);
            return;
        }
                
        SendAuth.Resp dresp = (SendAuth.Resp) resp;
        // The code is copied only when it is non-empty. The other fields are copied
        // unconditionally.
        if (!TextUtils.isEmpty(dresp.code)) {
            Log.d(TAG, "resp code received");
            weChatLoginAuthResult.code = dresp.code;
        }
        weChatLoginAuthResult.state = dresp.state;
        weChatLoginAuthResult.url = dresp.url;
        weChatLoginAuthResult.lang = dresp.lang;
        weChatLoginAuthResult.country = dresp.country;

        String expectedState = mAuthState;
        // A reply counts only when its state equals the one sent. The stored state is then
        // cleared, so the same reply delivered again is rejected.
        boolean stateMatches = expectedState != null && expectedState.equals(dresp.state);
        if (stateMatches) {
            mAuthState = null;
        }

        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            // A success reply with a missing or different state is reported as a failure, and no
            // token exchange runs.
            if (!stateMatches) {
                weChatLoginAuthResult.setRetCode(0);
                weChatLoginResult.setRetCode(0);
                weChatLoginResult.setReason("授权登录失败");
                break;
            }
            weChatLoginAuthResult.setRetCode(1);
            // The overall code stays 0 until the token exchange succeeds. The return below skips
            // the final callback, because the task reports instead.
            weChatLoginResult.setRetCode(0);
            weChatLoginResult.setReason("授权登录成功，加载微信用户参数");
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)//API 11
            {
                new GetLoginAccessTokenTask(weChatLoginResult).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                new GetLoginAccessTokenTask(weChatLoginResult).execute();
            }

            return;
        // Cancellation uses code 2, which callers can tell apart from failure (0) and success (1).
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            weChatLoginAuthResult.setRetCode(2);
            weChatLoginResult.setRetCode(2);
            weChatLoginResult.setReason("授权登录取消");
            break;
        default:
            weChatLoginAuthResult.setRetCode(0);
            weChatLoginAuthResult.setRetCode(0);
            weChatLoginResult.setReason("授权登录失败");
            break;
        }
        mLoginCallback.onResult(weChatLoginResult);
    }
    
    /**
     * Maps the SDK reply to 1 for success, 2 for cancel and 0 for everything else. The callback is
     * not cleared, so it also receives any later share reply until another share replaces it.
     */
    public void onResp_SendMessage(BaseResp resp) {
        WeChatShareResult wechatShareResult= new WeChatShareResult();
        wechatShareResult.setRetCode(0);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                wechatShareResult.setRetCode(1);
                wechatShareResult.setReason("分享成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                wechatShareResult.setRetCode(2);
                wechatShareResult.setReason("分享取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                wechatShareResult.setRetCode(0);
                wechatShareResult.setReason("分享被拒绝");
                break;
            default:
                wechatShareResult.setRetCode(0);
                wechatShareResult.setReason("分享失败");
                break;
        }
        if(mShareCallback != null)
            mShareCallback.onResult(wechatShareResult);
    }




    public interface ShareCallback {
        public void onResult(WeChatShareResult wechatShareResult);
    }

    public interface InitCallback {
        public void onInitFinish(boolean success);
    }
}
