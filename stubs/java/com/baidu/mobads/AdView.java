/* Stand-in for the Baidu mobads SDK (not served here): called members only. Loads call back on the main thread; an empty placement id fails. */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/** A banner: a plain view; a click on it is the ad's click, destroy() its close. */
public class AdView extends TextView {
	static String appSid = "";
	private AdViewListener listener;
	private final String placeId;

	public AdView(Context context, final String placeId) {
		super(context);
		this.placeId = placeId;
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (placeId == null || placeId.length() == 0) {
					listener.onAdFailed("empty placement id");
					return;
				}
				setText("Ad " + placeId);
				setBackgroundColor(Color.rgb(0, 90, 200));
				listener.onAdReady(AdView.this);
				if (isAttachedToWindow()) {
					listener.onAdShow(info(placeId));
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClick(info(placeId));
				}
			}
		});
	}

	static JSONObject info(String placeId) {
		try {
			return new JSONObject().put("placeId", placeId).put("appSid", appSid);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public static void setAppSid(Context context, String sid) {
		appSid = sid;
	}

	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		if (listener != null) {
			listener.onAdClose(info(placeId));
			listener = null;
		}
	}
}
