/* Stand-in for the Baidu mobads SDK (not served here): called members only. Loads call back on the main thread; an empty placement id fails. */
package com.baidu.mobads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A splash ad: a view in the container that dismisses itself after its display time. */
public class SplashAd {
	public static final long DISPLAY_MILLIS = 3000;

	public SplashAd(Activity activity, final ViewGroup container, final SplashAdListener listener, final String placeId,
			boolean canClick) {
		final TextView view = new TextView(activity);
		view.setText("Ad " + placeId);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(0, 90, 200));
		if (canClick) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onAdClick();
				}
			});
		}
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			public void run() {
				if (placeId == null || placeId.length() == 0) {
					listener.onAdFailed("empty placement id");
					return;
				}
				container.addView(view);
				listener.onAdPresent();
				main.postDelayed(new Runnable() {
					public void run() {
						container.removeView(view);
						listener.onAdDismissed();
					}
				}, DISPLAY_MILLIS);
			}
		});
	}
}
