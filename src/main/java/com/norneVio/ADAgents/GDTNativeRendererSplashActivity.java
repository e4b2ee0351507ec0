/*
 * Shows a splash screen that draws a Tencent GDT native unified ad in its own layout, with an
 * image, title and description inside a NativeAdContainer and a countdown view that also acts as a
 * skip button. onCreate makes the window full-screen and immersive, matches the orientation to
 * VigameLoader, and wires the countdown finish and the skip click. It then reads the app id, ad
 * code and ADParam from the intent. If both ids are present it requests one ad, binds the first
 * item to the views, and reports exposure, click and error to the ADParam and ADManager.onADTJ.
 * The countdown starts one second after the request, and every way out calls
 * SplashManager.onEnterMainActivity and then finish.
 */
package com.norneVio.ADAgents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.GDTnativeAD.GDTCountDownView;
import com.norneVio.SplashManager;
import com.libVigame.VigameLoader;
import com.qq.e.R;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class GDTNativeRendererSplashActivity extends Activity {
    private static final String TAG = "RendererSplashActivity";

    private NativeAdContainer mAdContainer;
    private GDTCountDownView count_down_view;
    private ImageView imgAD;
    private TextView tittle, desc;
    /**
     * App id and placement code, read from the intent extras "appid" and "code".
     */
    private String APPID = "";
    private String splashADId = "";
    private ADParam mADParam = null;
    /**
     * Set on exposure. The countdown finish and the skip click call openFail only while it is
     * false, so an ad that was shown is not also reported as failed.
     */
    private boolean isADOpend = false;
    /**
     * leaving is set on the first way out, so the screen never leaves twice. The countdown finish
     * and the skip click check it; the ad error paths set it.
     */
    private boolean leaving = false;

    /**
     * Any message starts the countdown and brings it to the front so it stays visible and
     * clickable above the ad views; onCreate sends one message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            count_down_view.start();
            count_down_view.bringToFront();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The sticky-immersive and hide-navigation flags are written into the window attributes
        // before super.onCreate runs.
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(windowParams);
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, which follows below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
        // Orientation is locked to match VigameLoader.isScreenPortrait.
        if (VigameLoader.isScreenPortrait()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gdt_native_rendere_splash);

        mAdContainer = (NativeAdContainer) findViewById(R.id.renderer_ad_container);
        count_down_view = (GDTCountDownView) findViewById(R.id.countDownView);
        imgAD = (ImageView) findViewById(R.id.img_ad);
        tittle = (TextView) findViewById(R.id.tv_tittle);
        desc = (TextView) findViewById(R.id.tv_desc);

        count_down_view.setCountDownTimerListener(new GDTCountDownView.CountDownTimerListener() {
            @Override
            public void onStartCount() {
                Log.d(TAG, "Start time Count");
            }

            @Override
            public void onFinishCount() {
                Log.d(TAG, "Countdown time finish");
                if (!leaving) {
                    leaving = true;
                    // For example, if exposure already happened only setStatusClosed runs;
                    // otherwise openFail follows as well.
                    if (mADParam != null) {
                        mADParam.setStatusClosed();
                        if (!isADOpend) {
                            mADParam.openFail();
                        }
                    }
                    SplashManager.getInstance().onEnterMainActivity(GDTNativeRendererSplashActivity.this);
                    finish();
                }
            }
        });
        // The skip handler is attached before any ad is requested, so skipping works even while
        // loading.
        clickEvent();
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());

        Intent intent = getIntent();
        APPID = intent.getStringExtra("appid");
        splashADId = intent.getStringExtra("code");
        // mADParam is null when the intent has no adparam extra, so each ADParam call below checks
        // it.
        mADParam = (ADParam) intent.getSerializableExtra("adparam");
        // Without an app id or code the screen exits at once, with no ad request.
        if (APPID == null || APPID.length() == 0 || splashADId == null || splashADId.length() == 0) {
            Log.d(TAG, "APPID == null || APPID.length() == 0 || splashADId == null || splashADId.length() == 0");
            SplashManager.getInstance().onEnterMainActivity(this);
            if (mADParam != null) {
                mADParam.setStatusClosed();
            }
            if (mADParam != null) {
                mADParam.setStatusClosed();
            }
            finish();
            return;
        }
        // The listener receives the load result for the single ad requested by loadData(1) below.
        final NativeUnifiedAD mAdManager = new NativeUnifiedAD(this, APPID, splashADId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> adList) {
                // Only the first returned item is rendered.
                if (adList.size() > 0) {
                    NativeUnifiedADData adItem = adList.get(0);
                    List<View> clickViews = new ArrayList<>();
                    AQuery aq = new AQuery(GDTNativeRendererSplashActivity.this);
                    String imgUrl = adItem.getImgUrl();
                    // When getImgUrl is null, the first entry of getImgList is used instead.
                    if (imgUrl == null) {
                        imgUrl = adItem.getImgList().get(0);
                    }
                    if (imgUrl != null) {
                        // The image is loaded into img_ad through AQuery with the memory cache off
                        // and the file cache on. The callback sets the bitmap only while the view
                        // is visible.
                        aq.id(R.id.img_ad).image(imgUrl, false, true, 0, 0, new BitmapAjaxCallback() {
                            @Override
                            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                if (iv.getVisibility() == View.VISIBLE) {
                                    iv.setImageBitmap(bm);
                                }
                            }
                        });
                    }

                    // The title and description are replaced only when the ad supplies them;
                    // otherwise the layout text stays.
                    if (adItem.getTitle() != null) {
                        tittle.setText(adItem.getTitle());
                    }
                    if (adItem.getDesc() != null) {
                        desc.setText(adItem.getDesc());
                    }
                    // The container, image, title and description are all registered as click
                    // areas for the ad.
                    clickViews.add(mAdContainer);
                    clickViews.add(imgAD);
                    clickViews.add(tittle);
                    clickViews.add(desc);

                    // Binds the ad to the container, passing null for the optional layout params,
                    // so that the SDK tracks exposure and clicks on clickViews.
                    adItem.bindAdToView(GDTNativeRendererSplashActivity.this, mAdContainer, null,
                            clickViews);
                    adItem.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADExposed() {
                            // The flag is set before reporting, so a later countdown finish or
                            // skip does not call openFail.
                            isADOpend = true;
                            if (mADParam != null) {
                                mADParam.openSuccess();
                            }
                            ADManager.getInstance().onADTJ(mADParam, 1, 1);
                        }

                        @Override
                        public void onADClicked() {
                            if (mADParam != null) {
                                mADParam.onClicked();
                            }
                            ADManager.getInstance().onADTJ(mADParam, 2, 1);
                        }

                        @Override
                        public void onADError(AdError adError) {
                            Log.e(TAG, "Splash open Error. errorCode:" + adError.getErrorCode()
                                    + ",/n  errorMsg:" + adError.getErrorMsg());
                            // The error paths set leaving, so a later countdown finish or skip does not
                            // leave or report a second time.
                            leaving = true;
                            SplashManager.getInstance().onEnterMainActivity(GDTNativeRendererSplashActivity.this);
                            if (mADParam != null) {
                                mADParam.openFail();
                                mADParam.setStatusClosed();
                            }
                            finish();
                        }

                        @Override
                        public void onADStatusChanged() {
                            Log.d(TAG, "onADStatusChanged: ");
                        }
                    });
                } else {
                    // An empty list is handled like onNoAD: the screen leaves at once and reports
                    // failure.
                    leaving = true;
                    SplashManager.getInstance().onEnterMainActivity(GDTNativeRendererSplashActivity.this);
                    if (mADParam != null) {
                        mADParam.openFail();
                        mADParam.setStatusClosed();
                    }
                    finish();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // With no ad, the screen leaves right away, reports failure, and marks the ADParam
                // closed.
                leaving = true;
                SplashManager.getInstance().onEnterMainActivity(GDTNativeRendererSplashActivity.this);
                if (mADParam != null) {
                    mADParam.openFail();
                    mADParam.setStatusClosed();
                }
                finish();
            }
        });
        // Requests exactly one ad.
        mAdManager.loadData(1);
        // Starts the countdown 1 * 1000 = 1000 ms after the request, through handler; its length
        // is set inside GDTCountDownView.
        handler.sendEmptyMessageDelayed(0, 1 * 1000);
    }

    /**
     * Turns the countdown view into a skip button; onCreate calls it once.
     */
    public void clickEvent() {
        count_down_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip click and the countdown finish share leaving, so only the first of them
                // reports status and leaves.
                if (!leaving) {
                    leaving = true;
                    if (mADParam != null) {
                        if (!isADOpend) {
                            mADParam.openFail();
                        }
                        mADParam.setStatusClosed();
                    }
                    SplashManager.getInstance().onEnterMainActivity(GDTNativeRendererSplashActivity.this);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // The lifecycle overrides below only delegate to the base class.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key presses are consumed by returning true, so they never reach the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // 在这里监听back事件
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
