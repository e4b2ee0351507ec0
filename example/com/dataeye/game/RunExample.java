/*
 * Starts StandInServer, runs ExampleGameActivity through setup under Robolectric, then for 20
 * rounds sleeps 100 ms of real time and advances the main looper by 100 ms. This lets delayed
 * posts such as the activity's 1000 ms ad step run before the server stops.
 */
package com.dataeye.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Starts the example game under Robolectric, with the stand-in server; it asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() throws Exception {
		StandInServer.start();
		Robolectric.buildActivity(ExampleGameActivity.class).setup();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		StandInServer.stop();
	}
}
