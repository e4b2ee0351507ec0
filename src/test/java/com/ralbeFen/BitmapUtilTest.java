/*
 * Checks that BitmapUtil loads bitmaps from a resource, a file and a URL, and that bmpCompress
 * reduces a noisy 400-pixel picture until its PNG form is at most 32768 bytes.
 */
package com.ralbeFen;

import static com.ralbeFen.WeChatShareAndPayTest.picture;
import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;

import com.ralbeFen.WeChat.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bitmapsFromResourceAndFileAndCompressedToThirtyTwoKilobytes() throws Exception {
		assertNotNull(BitmapUtil.getBitmapFromResource(app.getResources(), com.dataeye.game.R.drawable.app_icon));
		File file = new File(app.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The random-pixel picture is written as a lossless PNG, so reading the file back must
			// give its 32-pixel width.
			picture(32).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(32, BitmapUtil.getBitmapFromPath(file.getPath()).getWidth());

		Bitmap large = picture(400);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		large.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The noisy 400-pixel picture is over 32 KB as a PNG. This makes sure bmpCompress really
		// has to shrink it for the next check to mean anything.
		assertTrue(png.size() > 32768);
		png.reset();
		BitmapUtil.bmpCompress(large).compress(Bitmap.CompressFormat.PNG, 100, png);
		assertTrue(png.size() + " bytes", png.size() <= 32768);

		StandInServer.start();
		assertNotNull(BitmapUtil.getBitmapFromUrl("http://img.ads.example/ad/1.png"));
		// A URL path the server has no image for must give null rather than a bitmap or an
		// exception.
		assertNull(BitmapUtil.getBitmapFromUrl("http://img.ads.example/no-such-image"));
	}

}
