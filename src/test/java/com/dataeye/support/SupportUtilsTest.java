/*
 * Checks support utilities under Robolectric: channel names read from assets, telephony
 * identifiers filtered for validity, language tags derived from the locale qualifier, and the
 * platform value used when no game engine is detected.
 */
package com.dataeye.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportUtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void channelFromAssetsAndFromMmiap() {
		assertEquals("dataeye_official", ChannelUtils.getChannelFromAssets(app));
		assertEquals("mm_channel", ChannelUtils.getChannelFromMM(app));
	}

	@Test
	public void telephonyIdsKeepOnlyValidOnesAndOperator() {
		// READ_PHONE_STATE is granted before the shadow values are set, so the utilities are
		// allowed to read the identifiers.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("861234567890123");
		shadowOf(phone).setSubscriberId("460001234567890");
		shadowOf(phone).setSimOperator("46000");
		assertEquals(Arrays.asList("861234567890123"), TelephonyUtils.getDeviceIds(app));
		assertEquals(Arrays.asList("460001234567890"), TelephonyUtils.getSubscriberIds(app));
		assertEquals("46000", TelephonyUtils.getSimOperator(app));

		// An all-ones IMEI and a five-digit one both give an empty list, so getDeviceIds checks an
		// identifier's content and length, not only that it is present.
		shadowOf(phone).setDeviceId("111111111111111");
		assertEquals(Collections.emptyList(), TelephonyUtils.getDeviceIds(app));
		shadowOf(phone).setDeviceId("12345");
		assertEquals(Collections.emptyList(), TelephonyUtils.getDeviceIds(app));
	}

	@Test
	public void languageTags() {
		// Simplified Chinese, Traditional Chinese and Brazilian Portuguese keep their region in
		// lower case. British English and Canadian French fall back to the bare language.
		String[][] cases = { { "zh-rCN", "zh-cn" }, { "zh-rTW", "zh-tw" }, { "pt-rBR", "pt-br" }, { "en-rGB", "en" },
				{ "fr-rCA", "fr" } };
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			assertEquals(c[1], TelephonyUtils.getLanguageTag(app));
		}
	}

	@Test
	public void platformWithoutGameEngineIsAndroid() {
		// platform is a static field. Resetting it to empty first means a value left by another
		// test cannot hide the ADR result.
		PlatformUtils.platform = "";
		new PlatformUtils().detectPlatform();
		assertEquals("ADR", PlatformUtils.platform);
	}
}
