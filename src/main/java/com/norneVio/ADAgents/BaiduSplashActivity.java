/*
 * Shows a full-screen Baidu splash ad before the main activity. onCreate reads the ad code and app
 * id from the intent. With no code it goes straight on through SplashManager; otherwise it
 * initializes the SDK, fills the header with the app label, version and icon, requests a SplashAd
 * into the container, and starts a 5-second fallback countdown shown on the skip view. Ad events
 * report to ADManager.onADTJ and to the ADParam from the intent. Leaving goes through closeAd,
 * whose canCloseAd flag is cleared by onPause and set by onResume, so a close that arrives while
 * paused is carried out on resume.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.Baidu.R;
import com.norneVio.BaiduUtils.BaiduMobAPI;
import com.norneVio.SplashManager;

public class BaiduSplashActivity extends Activity {

	private static final String TAG = "BaiduSplashActivity";
	/**
	 * Placement code read from the intent extra "code"; an empty or missing value skips the ad.
	 */
	private String adPlaceId = "";
	// 为空时使用应用名称和版本号
	private String APP_TITLE = "";
	private String APP_DESC = "";

	private ViewGroup container;
	private TextView app_title;
	private TextView app_desc;
	private ImageView app_icon;
	private ADParam mADParam = null;
	/**
	 * Set by onResume and cleared by onPause. A closeAd call while the flag is false only sets it,
	 * and the next onResume then leaves.
	 */
	private boolean canCloseAd = false;

	/**
	 * Passed to SplashAd in showAd. mADParam is null when the intent carried no adparam, hence the
	 * checks before each ADParam call.
	 */
	SplashAdListener listener = new SplashAdListener() {
		public void onAdDismissed() {
			Log.i(TAG, "onAdDismissed");
			closeAd();

		}

		public void onAdFailed(String reason) {
			Log.i(TAG, "onErrorAd onAdFailed:" + reason);
			// After a failure the fallback timer stops, so the failure is reported once, and
			// closeAd leaves the splash screen now, or on resume if it is paused.
			countDownTimer.cancel();
			ADManager.getInstance().onADTJ(mADParam, 0, 0);
			if (mADParam != null) {
				mADParam.openFail();
			}
			closeAd();
		}

		public void onAdPresent() {
			Log.i(TAG, "onAdPresent");
			// Once the ad is showing, the fallback timer stops and the countdown label is hidden,
			// so leaving waits for onAdDismissed.
			countDownTimer.cancel();
			skipView.setVisibility(View.GONE);
			ADManager.getInstance().onADTJ(mADParam, 1, 1);
			if (mADParam != null) {
				mADParam.openSuccess();
			}
			Log.i(TAG, "onShowAd");
		}

		public void onAdClick() {
			Log.i(TAG, "onAdClick");
			ADManager.getInstance().onADTJ(mADParam, 2, 1);
			if (mADParam != null) {
				mADParam.onClicked();
			}
		}
	};
	private TextView skipView;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baidu_activity_splash);
		container = (ViewGroup) findViewById(R.id.ll_contanier);
		app_title = (TextView) findViewById(R.id.app_title);
		app_desc = (TextView) findViewById(R.id.app_desc);
		app_icon = (ImageView) findViewById(R.id.app_icon);
		skipView = (TextView) findViewById(R.id.skip_view);
		adPlaceId = getIntent().getStringExtra("code");
		String adExId = getIntent().getStringExtra("appid");
		// 欢迎页展示
		if (adPlaceId == null || adPlaceId.length() <= 0) {
			// With no code no ad is requested and the screen moves on at once.
			SplashManager.getInstance().onEnterMainActivity(BaiduSplashActivity.this);
		} else {
			// The SDK is initialized with the intent's app id before any SplashAd is created.
			BaiduMobAPI.getInstance().init(this, adExId);
			mADParam = (ADParam) getIntent().getSerializableExtra("adparam");

			// The container is emptied so the SplashAd renders into it alone.
			container.removeAllViews();
			initSdk();
			showAd(this);
			// 5000 ms fallback: if neither present nor failure arrives in time, the timer's
			// onFinish leaves and reports failure.
			int countdown = 5000;
			createTimer(countdown);
			countDownTimer.start();
		}
	}

	private void createTimer(long countdown) {
		// Any earlier timer is cancelled so that only one can finish.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(countdown, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Ticks every 100 ms and rounds the seconds up; for example, 4300 ms left gives
				// 4300/1000+1 = 5, so the label shows 5s.
				skipView.setText("跳过" + (millisUntilFinished / 1000 + 1) + "s");
			}

			@Override
			public void onFinish() {
				closeAd();
				ADManager.getInstance().onADTJ(mADParam, 0, 0);
				if (mADParam != null) {
					mADParam.openFail();
				}
			}
		};
	}

	private void initSdk() {
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			int labelRes = packInfo.applicationInfo.labelRes;
			// An empty title falls back to the app label resource, and an empty description falls
			// back to versionName.
			if (TextUtils.isEmpty(APP_TITLE)) {
				APP_TITLE = getResources().getString(labelRes);
			}
			if (TextUtils.isEmpty(APP_DESC)) {
				APP_DESC = packInfo.versionName;
			}
			app_title.setText(APP_TITLE);
			app_desc.setText(APP_DESC);
			Drawable loadIcon = packInfo.applicationInfo.loadIcon(packageManager);
			app_icon.setImageDrawable(loadIcon);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展示闪屏广告
	 *
	 * @param activity
	 */
	public void showAd(Activity activity) {
		skipView.setVisibility(View.VISIBLE);
		// The SplashAd object is not kept, so results arrive only through listener.
		new SplashAd(activity, container, listener, adPlaceId, true);
	}

	private void closeAd() {
		Log.i(TAG, "closeAd");
		if (canCloseAd) {
			SplashManager.getInstance().onEnterMainActivity(BaiduSplashActivity.this);
		} else {
			canCloseAd = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clearing the flag makes a close request that arrives while paused wait for onResume.
		canCloseAd = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A close requested while paused set the flag, so the screen leaves here.
		if (canCloseAd) {
			toggleMainActivity();
			SplashManager.getInstance().onEnterMainActivity(BaiduSplashActivity.this);// 跳离开屏页
		}
		canCloseAd = true;
	}

	/**
	 * An empty hook run just before leaving on resume; a subclass can override it.
	 */
	protected void toggleMainActivity() {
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
