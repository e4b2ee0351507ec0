/*
 * Ad agent for native interstitials and a self-rendered splash. Both use the app id from the last
 * loadAdSource call, which is empty before it. Each interstitial gets its own NativePlaqueLoader,
 * kept in mIntersitialAdMap under the ADParam id from its load until it closes. Listener events
 * become ADParam statuses and onADTJ statistics, with type 0 for load, 1 for show and 2 for click.
 * Banner, video and offer wall calls do nothing.
 */
package com.norneVio.ADAgents;

import android.content.Intent;
import android.util.Log;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.norneVio.GDTnativeAD.NativePlaqueLoader;

import java.util.HashMap;

/**
 * 广点通原生广告：原生插屏与自渲染开屏
 */
public class GDTNativeAgent extends BaseADAgent {
	public static final String TAG = "GDTNativeAgent";
	public static final String AGENTNAME = "gdtNative";

	private String mAppid = "";
	private HashMap<Integer, NativePlaqueLoader> mIntersitialAdMap = new HashMap<Integer, NativePlaqueLoader>();

	@Override
	public boolean init(android.app.Activity activity) {
		super.init(activity);
		// Reports init as finished at once, and the method always returns true.
		onInitFinish();
		return true;
	}

	@Override
	public void loadAdSource(ADSourceParam sourceParam) {
		mAppid = sourceParam.getAppId();
	}

	@Override
	public void loadSplash(ADParam adParam) {
		// Marks the splash as loaded without fetching anything; openSplash then hands appid, code
		// and the ADParam to GDTNativeRendererSplashActivity as intent extras.
		adParam.setStatusLoadSuccess();
	}

	@Override
	public void openSplash(ADParam adParam) {
		Intent intent = new Intent(mActivity, GDTNativeRendererSplashActivity.class);
		intent.putExtra("appid", mAppid);
		intent.putExtra("code", adParam.getCode());
		intent.putExtra("adparam", adParam);
		mActivity.startActivity(intent);
	}

	@Override
	public void loadIntersitial(final ADParam adParam) {
		final NativePlaqueLoader loader = new NativePlaqueLoader(mActivity, mAppid, adParam.getCode());
		loader.loadInProcess(new NativePlaqueLoader.DialogADListener() {
			@Override
			public void onADLoaded(NativePlaqueLoader ad) {
				Log.i(TAG, "NativeIntersitial:onADLoaded");
				ADManager.getInstance().onADTJ(adParam, 0, 1);
				adParam.setStatusLoadSuccess();
				// The loader is stored only on success, so opening an ad that failed or is still
				// loading finds nothing and reports openFail.
				mIntersitialAdMap.put(adParam.getId(), loader);
			}

			@Override
			public void onADError(NativePlaqueLoader ad, int errorCode, String errorMsg) {
				Log.i(TAG, "NativeIntersitial onADError, " + errorCode + " " + errorMsg);
				ADManager.getInstance().onADTJ(adParam, 0, 0);
				adParam.setStatusLoadFail();
			}

			@Override
			public void onADPresent(NativePlaqueLoader ad) {
				ADManager.getInstance().onADTJ(adParam, 1, 1);
				adParam.setStatusOpened();
				adParam.openSuccess();
			}

			@Override
			public void onADClosed(NativePlaqueLoader ad) {
				adParam.setStatusClosed();
				// After close the loader is gone, so opening again reports openFail until a new
				// load succeeds.
				mIntersitialAdMap.remove(adParam.getId());
			}

			@Override
			public void onADClicked(NativePlaqueLoader ad) {
				ADManager.getInstance().onADTJ(adParam, 2, 1);
				adParam.onClicked();
			}
		});
	}

	@Override
	public void openIntersitial(ADParam adParam) {
		NativePlaqueLoader loader = mIntersitialAdMap.get(adParam.getId());
		if (loader != null) {
			loader.showAD();
		} else {
			adParam.openFail();
		}
	}

	@Override
	public void closeIntersitial(ADParam adParam) {
		NativePlaqueLoader loader = mIntersitialAdMap.get(adParam.getId());
		if (loader != null) {
			// Closing an id with no stored loader does nothing.
			loader.cancleAD();
		}
	}

	@Override
	public String getAgentName() {
		return AGENTNAME;
	}

	@Override
	public void loadBanner(ADParam adParam) {
	}

	@Override
	public void openBanner(ADParam adParam) {
	}

	@Override
	public void closeBanner(ADParam adParam) {
	}

	@Override
	public void loadVideo(ADParam adParam) {
	}

	@Override
	public void openVideo(ADParam adParam) {
	}

	@Override
	public void closeVideo(ADParam adParam) {
	}

	@Override
	public void loadOfferWall(ADParam adParam) {
	}

	@Override
	public void openOfferWall(ADParam adParam) {
	}
}
