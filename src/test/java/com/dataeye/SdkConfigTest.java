/*
 * Checks that SdkConfig values saved in preferences are read back after the in-memory copies are
 * cleared. It also checks that a saved channel is kept over the one passed to initSdkConfig, and
 * that a value stored under another namespace does not change this app's version.
 */
package com.dataeye;

import static org.junit.Assert.*;

import com.dataeye.tracking.sdk.core.SdkConfig;
import com.dataeye.tracking.sdk.core.SdkLauncher;
import com.dataeye.tracking.sdk.core.runtime.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest extends TrackingTestBase {

	@Test
	public void savedValuesAreReadBackAndSavedChannelWins() throws Exception {
		SdkConfig.saveAppId(app, "app-6");
		SdkLauncher.initAppContext(app);
		SdkConfig.saveChannelId(app, "first");
		SdkConfig.saveAppVersion(app, "2.5");
		// Clearing appId and the cached prefs makes the getters below read from storage, not from
		// memory.
		SdkConfig.appId = "";
		set(PrefsHelper.class, "prefs", null);

		assertEquals("app-6", SdkConfig.getAppId(app));
		assertEquals("first", SdkConfig.getChannelId(app));
		assertEquals("2.5", SdkConfig.getAppVersion(app));
		// initSdkConfig succeeds with "later", but the saved channel "first" stays in effect.
		assertTrue(SdkConfig.initSdkConfig(app, "later"));
		assertEquals("first", SdkConfig.channelId);
		assertEquals("2.5", SdkConfig.appVersion);

		// The same key under the "other-app" namespace keeps its own value and leaves this app's
		// version at 2.5.
		assertTrue(PrefsHelper.putStringInNamespace(app, "other-app", "DC_APPVERSION", "9.0"));
		assertEquals("9.0", PrefsHelper.getStringInNamespace(app, "other-app", "DC_APPVERSION", ""));
		assertEquals("2.5", SdkConfig.getAppVersion(app));
	}
}
