/*
 * Shows one Baidu native ad as a white horizontal strip with a rounded icon, a title line and a
 * description line, and forwards the ad's events to a BannerADListener. The constructor builds the
 * views, sets the layout rule and creates the SDK client, but it requests nothing. loadInProcess
 * stores the listener and starts a request. The first ad of a successful answer fills the texts
 * and starts an icon download. showAD and the click handler read that ad, so call them only after
 * onADLoaded has fired.
 */
package com.norneVio.BaiduNativeAD;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.norneVio.ADParam;
import com.norneVio.BaiduUtils.RoundImageView;
import com.norneVio.utils.NormalLoadPictrue;

import java.util.List;

/**
 * 以横幅展示一条百度原生广告：图标、标题、描述
 */
public class NativeBannerView extends LinearLayout {
	/**
	 * Created once with placeId in the constructor; each loadInProcess call reuses it for a new
	 * request.
	 */
	private final BaiduNative mAdClient;
	private final RoundImageView icon;
	private final TextView title;
	private final TextView description;
	/**
	 * Null until a load succeeds, then the first ad of the latest non-empty answer; each later
	 * success replaces it.
	 */
	private NativeResponse mAdData;
	/**
	 * Set only by loadInProcess, so every callback checks it for null before using it.
	 */
	private BannerADListener mListener;

	public interface BannerADListener {
		void onADLoaded(NativeBannerView bannerView);

		void onADError(NativeBannerView bannerView, int errorCode, String errorMsg);

		void onADPresent(NativeBannerView bannerView);

		void onADClosed(NativeBannerView bannerView);

		void onADClicked(NativeBannerView bannerView);
	}

	public NativeBannerView(Activity activity, String appid, String placeId, ADParam adParam, ViewGroup container) {
		super(activity);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.WHITE);
		// The value from NativePlaqueLoader.dpToPx(48) serves both as the icon's side and as the
		// banner's height.
		int size = NativePlaqueLoader.dpToPx(48);
		icon = new RoundImageView(activity);
		addView(icon, new LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(VERTICAL);
		title = new TextView(activity);
		title.setTextColor(Color.BLACK);
		description = new TextView(activity);
		description.setTextColor(Color.DKGRAY);
		texts.addView(title);
		texts.addView(description);
		addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// 未给出y时横幅贴在容器底部，否则留在容器顶部（容器已按x/y放置）
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, size);
		if (adParam.getValue("y").length() == 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		setLayoutParams(params);
		// The SDK answers through this listener: onNativeFail leads to onADError, and onNativeLoad
		// leads to onADLoaded.
		mAdClient = new BaiduNative(activity, placeId, new BaiduNative.BaiduNativeNetworkListener() {
			@Override
			public void onNativeFail(NativeErrorCode errorCode) {
				if (mListener != null) {
					// The error code passed on is always 0; the SDK's error enum reaches the
					// listener only as its string.
					mListener.onADError(NativeBannerView.this, 0, errorCode.toString());
				}
			}

			@Override
			public void onNativeLoad(List<NativeResponse> list) {
				// An empty list takes the failure path, so the listener gets onADError rather than
				// onADLoaded with no ad to show.
				if (list.isEmpty()) {
					onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
					return;
				}
				mAdData = list.get(0);
				title.setText(mAdData.getTitle());
				description.setText(mAdData.getDesc());
				// The icon arrives later on the main thread, so onADLoaded fires before the icon
				// is drawn; if the download fails, the icon stays empty.
				new NormalLoadPictrue().getPicture(mAdData.getIconUrl(), new NormalLoadPictrue.PicLoadListener() {
					@Override
					public void onLoaded(Bitmap bitmap) {
						icon.setImageBitmap(bitmap);
					}

					@Override
					public void onFail() {
					}
				});
				if (mListener != null) {
					mListener.onADLoaded(NativeBannerView.this);
				}
			}
		});
		// The whole strip is clickable: the listener is told first, then the SDK handles the click
		// on the tapped view.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.onADClicked(NativeBannerView.this);
				}
				mAdData.handleClick(view);
			}
		});
	}

	public void loadInProcess(BannerADListener listener) {
		mListener = listener;
		// The listener is stored before the request starts, so the SDK callbacks can already see
		// it.
		mAdClient.makeRequest(new RequestParameters.Builder().downloadAppConfirmPolicy(1).build());
	}

	public void showAD() {
		// The impression is recorded against this view, which needs mAdData from an earlier
		// successful load.
		mAdData.recordImpression(this);
		if (mListener != null) {
			mListener.onADPresent(this);
		}
	}

	/**
	 * This only notifies the listener; the view stays attached and mAdData is kept.
	 */
	public void cancleAD() {
		if (mListener != null) {
			mListener.onADClosed(this);
		}
	}
}
