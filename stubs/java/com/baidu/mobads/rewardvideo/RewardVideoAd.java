/* Stand-in for the Baidu mobads SDK (not served here): called members only. Loads call back on the main thread; an empty placement id fails. */
package com.baidu.mobads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A reward video: download, then a full-screen dialog; a click is the ad's click, closing it the close. */
public class RewardVideoAd {
	public interface RewardVideoAdListener {
		void onVideoDownloadSuccess();

		void onVideoDownloadFailed();

		void playCompletion();

		void onAdShow();

		void onAdClick();

		void onAdClose(float playScale);

		void onAdFailed(String reason);
	}

	private final Activity activity;
	private final String placeId;
	private final RewardVideoAdListener listener;
	private boolean ready;

	public RewardVideoAd(Activity activity, String placeId, RewardVideoAdListener listener) {
		this.activity = activity;
		this.placeId = placeId;
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (placeId == null || placeId.length() == 0) {
					listener.onAdFailed("empty placement id");
				} else {
					ready = true;
					listener.onVideoDownloadSuccess();
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		ready = false;
		TextView video = new TextView(activity);
		video.setText("Video " + placeId);
		video.setGravity(Gravity.CENTER);
		video.setTextColor(Color.WHITE);
		video.setBackgroundColor(Color.rgb(120, 0, 160));
		video.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAdClick();
			}
		});
		Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(video);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				listener.playCompletion();
				listener.onAdClose(1f);
			}
		});
		dialog.show();
		listener.onAdShow();
	}

	public void resume() {
	}

	public void pause() {
	}
}
