/*
 * Bridges Baidu native ads into the BaseADAgent interface, handling native interstitials and a
 * native banner while the splash, video and offer-wall calls do nothing. An interstitial request
 * builds a NativePlaqueLoader whose callbacks update the ADParam status and report to
 * ADManager.onADTJ; a loaded loader is kept in a map by ADParam id so that openIntersitial and
 * closeIntersitial can find it. Banners use one RelativeLayout container laid over the activity
 * content. loadBanner prepares that container and openBanner requests the ad. Once the ad loads,
 * openNativeBanner places the view in the container at the x and y given in the ADParam and shows
 * it.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaiduNativeAD.NativeBannerView;
import com.norneVio.BaiduNativeAD.NativePlaqueLoader;
import com.norneVio.BaiduUtils.BaiduMobAPI;
import com.norneVio.BaseADAgent;

import java.util.HashMap;

public class BaiduMobNativeAgent extends BaseADAgent {
	public static final String TAG = "BaiduMobNativeAgent";
	public static final String AGENTNAME = "baiduNative";

	/**
	 * Holds loaded interstitial loaders keyed by ADParam id. An entry exists from onADLoaded until
	 * onADClosed, and a second successful load with the same id replaces the earlier entry.
	 */
	private HashMap<Integer, NativePlaqueLoader> mIntersitialAdMap = new HashMap<Integer, NativePlaqueLoader>();
	/**
	 * Created by the first loadBanner and reused afterwards. openBanner passes it to each
	 * NativeBannerView, so banner calls rely on loadBanner having run first.
	 */
	private RelativeLayout mBannerAdContainer;
	/**
	 * The banner last requested or shown; openNativeBanner shows it and closeBanner cancels it.
	 */
	private NativeBannerView showingNativeBannerView;

	@Override
	public boolean init(Activity activity) {
		// Reports init as finished at once; the Baidu SDK itself is initialized per ad source in
		// loadAdSource with that source's app id.
		super.init(activity);
		onInitFinish();
		return true;
	}

	@Override
	public void loadAdSource(ADSourceParam adParam) {
		BaiduMobAPI.getInstance().init(mActivity, adParam.getAppId());
	}

	// 以下为原生插屏广告
	@Override
	public void loadIntersitial(final ADParam adParam) {
		Log.i(TAG, "BaiduMobNativeAgent.loadBanner");
		String placeId = adParam.getCode();
		// A new loader is made for every request, and only a successful one is kept, so a failed
		// loader is simply dropped.
		final NativePlaqueLoader nativeDialog = new NativePlaqueLoader(mActivity, "", placeId);
		nativeDialog.loadInProcess(new NativePlaqueLoader.DialogADListener() {

			@Override
			public void onADLoaded(NativePlaqueLoader loader) {
				Log.i(TAG, "NativeIntersitial:onADLoaded");
				ADManager.getInstance().onADTJ(adParam, 0, 1);
				adParam.setStatusLoadSuccess();
				// The loader is stored only after success, so opening a request that failed or is
				// still loading finds nothing and calls openFail.
				mIntersitialAdMap.put(adParam.getId(), nativeDialog);
			}

			@Override
			public void onADError(NativePlaqueLoader loader, int errorCode, String errorMsg) {
				Log.i(TAG,
						String.format("NativeIntersitial onADError, error code: %d, error msg: %s", errorCode, errorMsg));
				ADManager.getInstance().onADTJ(adParam, 0, 0);
				adParam.setStatusLoadFail();
			}

			@Override
			public void onADPresent(NativePlaqueLoader loader) {
				Log.i(TAG, "NativeIntersitial:onADPresent");
				ADManager.getInstance().onADTJ(adParam, 1, 1);
				adParam.setStatusOpened();
				adParam.openSuccess();
			}

			@Override
			public void onADClosed(NativePlaqueLoader loader) {
				Log.i(TAG, "NativeIntersitial:onADClosed");
				adParam.setStatusClosed();
				// Removing the entry means a later open with the same id fails until that id is
				// loaded again.
				mIntersitialAdMap.remove(adParam.getId());
			}

			@Override
			public void onADClicked(NativePlaqueLoader loader) {
				Log.i(TAG, "NativeIntersitial:onADClicked");
				ADManager.getInstance().onADTJ(adParam, 2, 1);
				adParam.onClicked();
			}
		});
	}

	@Override
	public void openIntersitial(ADParam adParam) {
		NativePlaqueLoader nativePlaqueLoader = mIntersitialAdMap.get(adParam.getId());
		if (nativePlaqueLoader != null) {
			nativePlaqueLoader.showAD();
		} else {
			adParam.openFail();
		}
	}

	@Override
	public void closeIntersitial(ADParam adParam) {
		NativePlaqueLoader nativePlaqueLoader = mIntersitialAdMap.get(adParam.getId());
		if (nativePlaqueLoader != null) {
			// Closing an id that has no loaded ad does nothing.
			nativePlaqueLoader.cancleAD();
		}
	}

	// 以下为原生BANNER接口

	@Override
	public void loadBanner(ADParam adParam) {
		Log.i(TAG, "BaiduMobNativeAgent.loadBanner");
		// The container fills the activity content and is added only once; later loads reuse it.
		if (mBannerAdContainer == null) {
			mBannerAdContainer = new RelativeLayout(mActivity);
			mActivity.addContentView(mBannerAdContainer,
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		// A banner load only clears the container and reports success at once, while the actual ad
		// request is made by openBanner.
		mBannerAdContainer.removeAllViews();
		adParam.setStatusLoadSuccess();
	}

	@Override
	public void openBanner(final ADParam adParam) {
		String placeId = adParam.getCode();
		// The view is assigned to showingNativeBannerView right after loadInProcess, and again by
		// onADLoaded, so the view that loaded is the one shown.
		NativeBannerView nativeBanner = new NativeBannerView(mActivity, "", placeId, adParam, mBannerAdContainer);
		nativeBanner.loadInProcess(new NativeBannerView.BannerADListener() {

			@Override
			public void onADLoaded(NativeBannerView bannerView) {
				Log.i(TAG, "NativeBanner:onADLoaded");
				ADManager.getInstance().onADTJ(adParam, 0, 1);
				showingNativeBannerView = bannerView;
				// Placement and display happen only after the ad has loaded, through
				// openNativeBanner.
				openNativeBanner(adParam);
			}

			@Override
			public void onADError(NativeBannerView bannerView, int errorCode, String errorMsg) {
				Log.i(TAG, String.format("NativeBanner onADError, error code: %d, error msg: %s", errorCode, errorMsg));
				ADManager.getInstance().onADTJ(adParam, 0, 0);
			}

			@Override
			public void onADPresent(NativeBannerView bannerView) {
				Log.i(TAG, "NativeBanner:onADPresent");
				ADManager.getInstance().onADTJ(adParam, 1, 1);
			}

			@Override
			public void onADClosed(NativeBannerView bannerView) {
				Log.i(TAG, "NativeBanner:onADClosed");
			}

			@Override
			public void onADClicked(NativeBannerView bannerView) {
				Log.i(TAG, "NativeBanner:onADClicked");
				ADManager.getInstance().onADTJ(adParam, 2, 1);
				adParam.onClicked();
			}
		});
		showingNativeBannerView = nativeBanner;
	}

	private void openNativeBanner(ADParam adParam) {
		if (mBannerAdContainer != null && showingNativeBannerView != null) {
			// The view is detached from any earlier parent first, because ViewGroup.addView throws
			// for a child that already has a parent.
			if (showingNativeBannerView.getParent() != null) {
				((ViewGroup) showingNativeBannerView.getParent()).removeView(showingNativeBannerView);
			}
			// The container is positioned before the view is added and shown.
			setBannerLayoutParam(adParam);
			mBannerAdContainer.addView(showingNativeBannerView);
			showingNativeBannerView.showAD();
		} else {
			adParam.openFail();
		}
	}

	@Override
	public void closeBanner(ADParam adParam) {
		// Cancels the current banner and empties the container, but the container itself stays
		// attached to the activity for reuse.
		showingNativeBannerView.cancleAD();
		showingNativeBannerView.destroyDrawingCache();
		mBannerAdContainer.removeAllViews();
	}

	private void setBannerLayoutParam(ADParam adParam) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBannerAdContainer.getLayoutParams();
		String xStr = adParam.getValue("x");
		String yStr = adParam.getValue("y");
		// -1 means no coordinate was given, and an empty x or y string keeps it.
		int x = -1;
		int y = -1;
		if (xStr.length() > 0)
			x = Integer.parseInt(xStr);
		if (yStr.length() > 0)
			y = Integer.parseInt(yStr);

		lp.setMargins(x, y, -1, -1);
		// Example: x "" and y "50" give a top margin of 50 with horizontal centering. x "20" and y
		// "" give a left margin of 20, and the y branch sets gravity to BOTTOM alone.
		if (x == -1) {
			lp.gravity = Gravity.CENTER_HORIZONTAL;
		}
		// With both x and y at -1 the banner is centered at the bottom.
		if (y == -1) {
			lp.gravity = (x == -1 ? Gravity.CENTER_HORIZONTAL : 0) | Gravity.BOTTOM;
		}
		Log.d(TAG, " x==" + x + "  y==" + y);
		// The changed params are set back on the container so the new margins and gravity take
		// effect.
		mBannerAdContainer.setLayoutParams(lp);
	}

	@Override
	public String getAgentName() {
		return AGENTNAME;
	}

	/**
	 * Splash, video and offer-wall ads are not served by this agent, so these methods are empty.
	 */
	@Override
	public void loadSplash(ADParam adParam) {

	}

	@Override
	public void openSplash(ADParam adParam) {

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
