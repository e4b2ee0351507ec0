/*
 * Adapts the Baidu mobile ads SDK to the BaseADAgent contract, so the ad manager can load and open
 * splash, interstitial, banner and reward video ads through one agent. Each load or open call gets
 * an ADParam, and SDK listener callbacks report back by setting its status, calling openSuccess,
 * openFail or onClicked, and sending statistics through ADManager.onADTJ. loadAdSource stores the
 * app id that openSplash forwards and initialises BaiduMobAPI. Interstitials are cached by ADParam
 * id between load and open. One banner container and one RewardVideoAd are reused, and video loads
 * are queued through loadVideoParam and nextLoadVideoParam.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.norneVio.ADManager;
import com.norneVio.ADManagerNative;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaiduUtils.BaiduMobAPI;
import com.norneVio.BaseADAgent;

import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class BaiduMobAgent extends BaseADAgent{
	public static final String AGENTNAME="baidu";
	/**
	 * Click history kept under the "ADPrefsFileBaidu" prefs file; loadIntersitial checks it
	 * against clickLimit and counts a reached limit as a load failure.
	 */
	private BaseADAgent.ADAgentRecord mADRecord ;
	private static final String TAG="BaiduMobAgent";
	private String mAppid=""; 
	private FrameLayout mBannerAdContainer = null;
	/**
	 * Interstitials keyed by ADParam id, put after loadAd and removed on failure or dismissal, so
	 * openIntersitial only finds ads whose load has not failed.
	 */
	private HashMap<Integer,InterstitialAd> mInterstitialAdMap = new HashMap<Integer,InterstitialAd>();
	private HashMap<Integer,RewardVideoAd> mVideoMap = new HashMap<Integer,RewardVideoAd>();
	/**
	 * The interstitial most recently passed to showAd; onAdDismissed destroys this one, not the
	 * one captured by its own listener.
	 */
	private InterstitialAd showingInterstitialAd; 
    private ADParam adPlaqueParam;
    private Handler intersitialHandler =new Handler(); 
    /**
     * Shared with loadTimeout; only the latest interstitial load is tracked, so a second load
     * before the first returns replaces adPlaqueParam and resets this flag.
     */
    private boolean loadReturned =false;
	@Override
	public boolean init(Activity activity) {
		super.init(activity);
		mADRecord = new ADAgentRecord(activity, "ADPrefsFileBaidu");
		onInitFinish();
		return true;
	}

	/**
	 * Fires 6 seconds after loadIntersitial and marks adPlaqueParam as failed if no callback has
	 * answered yet.
	 */
	Runnable loadTimeout=new Runnable() {
		@Override
		public void run() {
			if(!loadReturned){
				adPlaqueParam.setStatusLoadFail();
				Log.i(TAG, "PlaqueAd no return result,Msg="+"插屏广告没有回调");
			}
		}
	};
	@Override
	public void loadAdSource(ADSourceParam sourceParam) {
    	this.mAppid=sourceParam.getAppId();
        handleSSLHandshake();
    	BaiduMobAPI.getInstance().init(mActivity, mAppid);
    	// clickLimit stays at the int default 0 until this runs.
    	clickLimit=ADManagerNative.getClickLimitNum();
	}
	@Override
	public void loadSplash(ADParam adParam) {
		// No request is made here; the splash ad is loaded and shown by BaiduSplashActivity, so
		// loading always reports success.
		adParam.setStatusLoadSuccess();
	}

	@Override
	public void openSplash(ADParam adParam) {
		Intent intent = new Intent(mActivity, BaiduSplashActivity.class);
		intent.putExtra("code", adParam.getCode());
		intent.putExtra("appid", mAppid);
		// Putting ADParam in the intent requires it to be Parcelable or Serializable.
		intent.putExtra("adparam", adParam);
		mActivity.startActivity(intent);
	}
	int clickLimit;
	@Override
	public void loadIntersitial(final ADParam adParam) {
		adPlaqueParam=adParam;
		loadReturned=false;
		// The timeout is posted before the click-limit check, so it is armed even when the load
		// fails at once; it only reports failure if neither onAdReady nor onAdFailed has set
		// loadReturned by then.
		intersitialHandler.postDelayed(loadTimeout, 6*1000);
	        if (mADRecord.isReachLimit(clickLimit)) {
	            adParam.setStatusLoadFail();
	            Log.i(TAG, "达到上限，算加载失败");
	            return;
	        }
		String adPlaceId = adParam.getCode(); 
		InterstitialAd interstitialAd = new InterstitialAd(this.mActivity, adPlaceId);
		// onADTJ is called here with a stage (0 load, 1 show, 2 click) and a result (1 success, 0
		// failure); for example a failed load sends 0,0.
		interstitialAd.setListener(new InterstitialAdListener() {  
    	  public void onAdDismissed() {
    	    Log.i(TAG, "InterstitialAd onAdDismissed");  
    	    resetGameFocus();
    	    showingInterstitialAd.destroy();
    	    // Dropping the entry means a second open with the same id gets openFail until the ad
    	    // is loaded again.
    	    mInterstitialAdMap.remove(adParam.getId());
	        adParam.setStatusClosed();
    	  }  
    	  public void onAdFailed(String reason) {  
    	    Log.e(TAG, "InterstitialAd onAdFailed"+"   reason = "+reason);
    	    ADManager.getInstance().onADTJ(adParam,0,0);
    	    mInterstitialAdMap.remove(adParam.getId());
    	    adParam.setStatusLoadFail();
    	    loadReturned=true;
	   	  }  
    	  public void onAdPresent() {  
    	    Log.i(TAG, "InterstitialAd onAdPresent");
    	    ADManager.getInstance().onADTJ(adParam,1,1);
    	    adParam.openSuccess();
    	  }  
    	  public void onAdClick(InterstitialAd ad) {  
    	    Log.i(TAG, "InterstitialAd onAdClick "+ad);
    	    ADManager.getInstance().onADTJ(adParam,2,1);
    	    // Each click is recorded so later loads can hit the click limit.
    	    mADRecord.recordClicked();
    	    adParam.onClicked();
    	  }  
		@Override
		public void onAdReady() { 
    	     Log.i(TAG, "InterstitialAd onAdReady");
  	    	 ADManager.getInstance().onADTJ(adParam,0,1);
    	     adParam.setStatusLoadSuccess();
    	     loadReturned =true;
		}});
		interstitialAd.loadAd();
		mInterstitialAdMap.put(adParam.getId(), interstitialAd);
	}

	@Override
	public void openIntersitial(ADParam adParam) {
		// The looked-up ad is kept in a field so onAdDismissed can destroy it after the user
		// closes it.
		showingInterstitialAd = mInterstitialAdMap.get(adParam.getId());
	    if(showingInterstitialAd!=null){
	       	showingInterstitialAd.showAd(mActivity);
	    }else{
	    	adParam.openFail();
	    }
	}
	/**
	 * Cleared by closeBanner so a banner whose onAdReady arrives after closing keeps the container
	 * invisible.
	 */
	private boolean canAddBanner = true;
	private HashMap<Integer,AdView> adViewHashMap = new HashMap<Integer,AdView>();
	@Override
	public void loadBanner(ADParam adParam) {
	    // The container is created once, full width and anchored bottom-centre, and every later
	    // banner is placed in it.
	    if (mBannerAdContainer == null) {
			mBannerAdContainer= new FrameLayout(mActivity);
			FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			adParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
			this.mActivity.addContentView(mBannerAdContainer,adParams);
	     }
	    // Only the container is prepared; the AdView itself is created and requested in
	    // openBanner.
	    adParam.setStatusLoadSuccess();
	}

	@Override
	public void openBanner(final ADParam adParam) {
			Log.i(TAG, "open banner");
			String adPlaceId = adParam.getCode(); 
			// Each open builds a new AdView for the ADParam code.
			final AdView adView = new AdView(mActivity,adPlaceId);
			// Reopening re-enables display, so the check below reduces to whether loadBanner has
			// created the container.
			canAddBanner = true;
			adView.setListener(new AdViewListener() {
				public void onAdSwitch() {
					Log.i(TAG, "banner-onAdSwitch");
				}
				public void onAdShow(JSONObject info) { 
					Log.i(TAG, "banner-onAdShow-" + info.toString());
					adParam.openSuccess();
					ADManager.getInstance().onADTJ(adParam,1,1); 
				}
	
				public void onAdReady(AdView adView) {  
					Log.i(TAG, "banner-onAdReady");
					ADManager.getInstance().onADTJ(adParam,0,1); 
					if(canAddBanner){
						mBannerAdContainer.setVisibility(View.VISIBLE);
					}else{
						mBannerAdContainer.setVisibility(View.INVISIBLE);
					}
				}
				public void onAdFailed(String reason) {  
					Log.i(TAG, "banner-onAdFailed-"+reason);
					ADManager.getInstance().onADTJ(adParam,0,0); 
					adParam.openFail();
				}
				public void onAdClick(JSONObject info) { 
					Log.i(TAG, "banner-onAdClick-"+info.toString());
					ADManager.getInstance().onADTJ(adParam,2,1); 
					adParam.onClicked();
				}
	
				public void onAdClose(JSONObject info) {  
					Log.i(TAG, "banner-onAdClose-"+info.toString());
					adParam.setStatusClosed();
				}
			});
			// Replaces any previous banner: old AdViews are destroyed and the map cleared, so it
			// holds at most one entry, keyed by the current ADParam id.
			if(canAddBanner&&mBannerAdContainer!=null){
			for (AdView old : adViewHashMap.values()) old.destroy();
			adViewHashMap.clear();
			mBannerAdContainer.removeAllViews();
			mBannerAdContainer.addView(adView);
			adViewHashMap.put(adParam.getId(), adView);
		}
	}
	@Override
	public void closeBanner(ADParam adParam) { 
		canAddBanner = false;
		// Only the view registered under this id is destroyed, but the container is emptied in any
		// case.
		AdView adView=adViewHashMap.remove(adParam.getId());
		mBannerAdContainer.removeAllViews();
		if(adView!=null)adView.destroy();
		Log.i(TAG, "closeBanner-------");
	}
	@Override
	public void closeIntersitial(ADParam adParam) { 
	}
	/**
	 * Created once with the code of the first loadVideo param; later loads reuse it, so their
	 * codes are ignored.
	 */
	private RewardVideoAd mRewardVideoAd = null;
	/**
	 * loadVideoParam is the request in flight, nextLoadVideoParam one waiting behind it; a third
	 * load while one is in flight overwrites the waiting one.
	 */
	private ADParam loadVideoParam=null,nextLoadVideoParam=null;
	private ADParam openVideoParam=null;
	@Override
	public void loadVideo(ADParam adParam) {
		Log.d(TAG, "loadVideo,id="+adParam.getId());
		if (mRewardVideoAd == null) {
			loadVideoParam=adParam;
			mRewardVideoAd = new RewardVideoAd(mActivity,adParam.getCode(), new RewardVideoAd.RewardVideoAdListener() {
			    public void onVideoDownloadSuccess() {
			    	if(loadVideoParam!=null){
				    	ADManager.getInstance().onADTJ(loadVideoParam,0,1);
				        loadVideoParam.setStatusLoadSuccess();
			    	}
				    Log.d(TAG, "loadVideo-----onVideoDownloadSuccess(),postADStatus");
			    }
			    public void onVideoDownloadFailed() { 
			    	if(loadVideoParam!=null){
				    	ADManager.getInstance().onADTJ(loadVideoParam,0,0);
				        loadVideoParam.setStatusLoadFail();
			    	}
				    Log.d(TAG, "loadVideo-----onVideoDownloadFailed(),postADStatus");
			    }
			    public void playCompletion() {
			    }
			    public void onAdShow() {
			      Log.d(TAG, "loadVideo-----onAdShow(),postADStatus");
			      isVideoPlaying = true;
			    }
			    public void onAdClick() {
				  Log.d(TAG, "loadVideo-----onAdClick(),postADStatus");
			      if(openVideoParam!=null){
			    	  ADManager.getInstance().onADTJ(openVideoParam,2,1);
			    	  openVideoParam.onClicked();
			      }
			    }
			    // Close is when the open is reported as a success and the param is closed, then
			    // the in-flight slot is freed and any queued load starts.
			    public void onAdClose(float playScale) {
					if(openVideoParam!=null){
					      openVideoParam.openSuccess();
					      openVideoParam.setStatusClosed();
					      ADManager.getInstance().onADTJ(openVideoParam,1,1);						
					      openVideoParam=null;
					}
			    	isVideoPlaying = false;
			        Log.d(TAG, "loadVideo-----onAdClose()  " + playScale+",postADStatus");
			        // Runs 200 ms later to hide the system bars again after the video's own screen
			        // closes.
			        new Handler().postDelayed(new Runnable() {
			        	@Override
			        	public void run() {
			        		hideBottomUIMenu();
			        	}
			        }, 200);
			        if(loadVideoParam!=null){
			        	loadVideoParam=null;
			        }
			        if(nextLoadVideoParam!=null){
			        	ADParam param=nextLoadVideoParam;
			        	nextLoadVideoParam=null;
			        	loadVideo(param);
			        }
			    }
			    // A failure fails the pending load, starts any queued load, and also fails a
			    // pending open.
			    public void onAdFailed(String mess) {
			       Log.d(TAG, "loadVideo-----onAdFailed mess = " + mess+",postADStatus");
			       if(loadVideoParam!=null){
				    	ADManager.getInstance().onADTJ(loadVideoParam,0,0);
				        loadVideoParam.setStatusLoadFail();
				        loadVideoParam=null;
			       }
			       if(nextLoadVideoParam!=null){
			        	ADParam param=nextLoadVideoParam;
			        	nextLoadVideoParam=null;
			        	loadVideo(param);
			        }
			       if(openVideoParam!=null){
			       	   openVideoParam.openFail();
			       }
			    }
			  });
			  mRewardVideoAd.load();
		}else{
			// While a load is in flight the new request waits; it is started from onAdClose or
			// onAdFailed.
			if(loadVideoParam!=null){
				nextLoadVideoParam=adParam;
			}else{
				loadVideoParam=adParam;
				mRewardVideoAd.load();
			}
		}

	}

	@Override
	public void openVideo(ADParam adParam) {
		Log.d(TAG, "openVideo-----id="+adParam.getId());
		openVideoParam=adParam;
		// Showing needs both a created ad and isReady; otherwise the open fails and is closed at
		// once, so the caller does not wait for a callback.
		if(mRewardVideoAd!=null && mRewardVideoAd.isReady()){
			mRewardVideoAd.show();
		}else{
			adParam.openFail();
			adParam.setStatusClosed();
			openVideoParam=null;
		}
	}
	  @Override
	  public void onResume(Activity activity) {
	    super.onResume(activity);
	    if (mRewardVideoAd != null) {
	      mRewardVideoAd.resume();
	    }
	  }
	  @Override
	  public void onPause(Activity activity) {
	    super.onPause(activity);
	    if (mRewardVideoAd != null) {
	      mRewardVideoAd.pause();
	    }
	  }
	/**
	 * Set on onAdShow and cleared on onAdClose; while true, back presses are consumed so the video
	 * cannot be dismissed that way.
	 */
	private boolean isVideoPlaying = false;
	@Override
	public boolean onBackPressed() {
		if(mRewardVideoAd!=null && isVideoPlaying){
			return true;
		}
		return super.onBackPressed();
	}
	@Override
	public void closeVideo(ADParam adParam) {
	}

	@Override
	public String getAgentName() {
		return AGENTNAME;
	}

	@Override
	public void loadOfferWall(ADParam adParam) { 
	}

	@Override
	public void openOfferWall(ADParam adParam) {
	}
	/**
	 * SDK 12 to 18 hide navigation and status bars; 19 and up add immersive sticky so the bars
	 * hide again after a swipe; 11 and below are left unchanged.
	 */
	protected void hideBottomUIMenu() {
	    //隐藏虚拟按键，并且全屏
	     if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
	          mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
	     } else if (Build.VERSION.SDK_INT >= 19) {
	         mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	      }
	} 
    /**
     * Replaces the process-wide default socket factory for HttpsURLConnection with one from a
     * freshly initialised TLS context; any exception is swallowed, leaving the previous default in
     * place.
     */
    public void handleSSLHandshake() {
        try {
            // TLS context backed by the platform's default trust managers
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        } 
    }

}
