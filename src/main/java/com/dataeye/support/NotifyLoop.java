/*
 * Holds scheduling state for a NotifyTask run on its own lazily started handler thread. schedule
 * posts the shared runnable once and sets scheduled, so repeated calls do nothing until cancel
 * removes any pending post and clears the flag. The interval fields and handler are
 * package-visible and not read in this class.
 */
package com.dataeye.support;

import android.os.Handler;
import android.os.HandlerThread;

public class NotifyLoop {
	public static int shortIntervalMs;
	public static int longIntervalMs;
	public static boolean enabled;
	static Handler handler;
	private static HandlerThread handlerThread;
	static boolean scheduled;
	static final Runnable notifyRunnable;

	static {
		shortIntervalMs = 6000;
		longIntervalMs = 60000;
		enabled = true;
		scheduled = false;
		notifyRunnable = new NotifyTask();
	}

	public static HandlerThread getHandlerThread() {
		try {
			if (handlerThread == null) {
				handlerThread = new HandlerThread("NotifyLoop");
			}

			if ((handlerThread != null) && (!handlerThread.isAlive())) {
				handlerThread.start();
			}
			return handlerThread;
		} catch (Exception e) {
		}
		return null;
	}

	public static void schedule() {
		if (!scheduled) {
			// Removing first ensures at most one copy of the runnable sits in the queue.
			getHandler().removeCallbacks(notifyRunnable);
			getHandler().post(notifyRunnable);

			scheduled = true;
			// schedule turns enabled back on, while cancel leaves it unchanged.
			enabled = true;
		}
	}

	public static void cancel() {
		if (scheduled) {
			getHandler().removeCallbacks(notifyRunnable);
			scheduled = false;
		}
	}

	private static Handler getHandler() {
		if (handler == null) {
			handler = new Handler(getHandlerThread().getLooper());
		}
		return handler;
	}
}
