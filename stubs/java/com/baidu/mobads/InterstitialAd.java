/* Stand-in for the Baidu mobads SDK (not served here): called members only. Loads call back on the main thread; an empty placement id fails. */
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** An interstitial: a dialog; a click on its view is the click, dismissing it the dismissal. */
public class InterstitialAd {
	private final String placeId;
	private InterstitialAdListener listener;
	private boolean ready;
	private Dialog dialog;

	public InterstitialAd(Activity activity, String placeId) {
		this.placeId = placeId;
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (placeId == null || placeId.length() == 0) {
					listener.onAdFailed("empty placement id");
				} else {
					ready = true;
					listener.onAdReady();
				}
			}
		});
	}

	public void showAd(Activity activity) {
		if (!ready) {
			return;
		}
		ready = false;
		TextView view = new TextView(activity);
		view.setText("Ad " + placeId);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(0, 90, 200));
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onAdClick(InterstitialAd.this);
			}
		});
		dialog = new Dialog(activity);
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				listener.onAdDismissed();
			}
		});
		dialog.show();
		listener.onAdPresent();
	}

	public void destroy() {
		dialog = null;
	}
}
