/*
 * Drives periodic uploads on a dedicated HandlerThread. startLoop posts one LoopTask, which
 * reschedules itself after each run, and stopLoop removes any pending run. The thread and handler
 * are created lazily and never quit. loopRunning and fastUploadPending are plain static flags that
 * LoopTask also reads.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.os.Handler;
import android.os.HandlerThread;

public class LoopScheduler {

	private static HandlerThread loopThread;

	static Handler loopHandler;

	static boolean loopRunning = false;

	static final Runnable loopTask = new LoopTask();

	public static int slowIntervalMs = 60000;

	public static int fastIntervalMs = 6000;

	public static boolean fastUploadPending = true;

	public static HandlerThread getLoopThread() {
		try {
			if (loopThread == null) {
				loopThread = new HandlerThread("DC_Tracking_LoopThread");
			}
			// A HandlerThread can be started only once; isAlive prevents a second start, and if
			// start throws, the method returns null.
			if (loopThread != null && !loopThread.isAlive()) {
				loopThread.start();
			}
		} catch (Exception e) {
			return null;
		}
		return loopThread;
	}

	public static void startLoop() {
		if (!loopRunning) {
			// Removing before posting keeps at most one LoopTask queued from here.
			// fastUploadPending is re-armed so that runs after each start use the fast interval
			// until the first early upload happens.
			getLoopHandler().removeCallbacks(loopTask);
			getLoopHandler().post(loopTask);
			loopRunning = true;
			fastUploadPending = true;
		}
	}

	public static void stopLoop() {
		if (loopRunning) {
			getLoopHandler().removeCallbacks(loopTask);
			loopRunning = false;
		}
	}

	private static Handler getLoopHandler() {
		if (loopHandler == null) {
			loopHandler = new Handler(getLoopThread().getLooper());
		}
		return loopHandler;
	}

}
