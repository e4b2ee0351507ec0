/*
 * A TextView that shows a skip label with the seconds left, counting down from 5. start tells the
 * listener that counting began, then runs a CountDownTimer that updates the label once a second
 * and tells the listener at the end.
 */
package com.norneVio.GDTnativeAD;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 开屏的跳过按钮，按秒倒计时
 */
public class GDTCountDownView extends TextView {
	private static final int SECONDS = 5;

	private CountDownTimerListener listener;

	public interface CountDownTimerListener {
		void onStartCount();

		void onFinishCount();
	}

	public GDTCountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("跳过 " + SECONDS);
	}

	public void setCountDownTimerListener(CountDownTimerListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (listener != null) {
			listener.onStartCount();
		}
		// Each start call makes a new timer, and nothing here cancels one that is already running.
		new CountDownTimer(SECONDS * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up to whole seconds: 4999 ms left shows 5, and 3200 ms shows 4.
				setText("跳过 " + (millisUntilFinished + 999) / 1000);
			}

			@Override
			public void onFinish() {
				// The last tick still shows at least 1, so the 0 is set here before the listener
				// learns that counting has ended.
				setText("跳过 0");
				if (listener != null) {
					listener.onFinishCount();
				}
			}
		}.start();
	}
}
