/*
 * Checks SdkLogger. File logging is on only while a tag file exists on external storage and after
 * refreshFileLogging has checked it again. logEvent stores a debug event whose arguments are
 * joined with commas.
 */
package com.dataeye;

import static org.junit.Assert.*;

import android.os.Environment;

import com.dataeye.tracking.sdk.core.SdkLauncher;
import com.dataeye.tracking.sdk.core.runtime.SdkLogger;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkLoggerTest extends TrackingTestBase {

	@Test
	public void tagFileTurnsOnFileLogging() throws Exception {
		// External storage has to count as mounted, or the tag file cannot be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File tag = new File(Environment.getExternalStorageDirectory(), "AbcDEfghijklmnopqrsTuvwxYz.tag");
		tag.delete();
		// The logger reads the tag's presence only on refresh, so a refresh follows each change to
		// the file.
		SdkLogger.refreshFileLogging();
		SdkLogger.logMessage("not written");
		// With no tag file, logging creates none.
		assertFalse(tag.exists());

		tag.getParentFile().mkdirs();
		tag.createNewFile();
		SdkLogger.refreshFileLogging();
		SdkLogger.logMessage("written to file");
		// Lines in the file start with "DCLOG" followed by four spaces and then the message.
		assertTrue(new String(Files.readAllBytes(tag.toPath())).contains("DCLOG    written to file"));
		tag.delete();
		// The last refresh turns file logging off again after the tag is deleted.
		SdkLogger.refreshFileLogging();
	}

	@Test
	public void logEventStoresDebugEvent() throws Exception {
		SdkLauncher.init(app, "app-log", "ch");
		SdkLogger.logEvent("Clz", "run", "tag", "a", "b");
		// Takes the first stored row that holds the debug event id; the arguments "a" and "b" are
		// expected as "a,b".
		String last = rows("dataeye_agenda_log").stream().filter(r -> r.contains("_DESelf_Debug")).findFirst().get();
		assertTrue(last, last.contains("\"args\":\"a,b\"") && last.contains("\"clz\":\"Clz\""));
	}
}
