/*
 * Downloads an image over HTTP on a new thread and decodes it into a Bitmap. The result is then
 * reported on the main thread. Exactly one of onLoaded or onFail is called for each getPicture
 * call.
 */
package com.norneVio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载图片，在主线程回调
 */
public class NormalLoadPictrue {

	public interface PicLoadListener {
		void onLoaded(Bitmap bitmap);

		void onFail();
	}

	/**
	 * The handler is bound to the main looper, so the callbacks run there whichever thread calls
	 * this method.
	 */
	public void getPicture(final String url, final PicLoadListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Connecting and reading each time out after 10 seconds; a timeout takes the
					// exception path and ends in onFail.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					// Any status other than 200 leaves the bitmap null, which leads to onFail.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						// decodeStream returns null for data it cannot decode, and that also leads
						// to onFail.
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
					connection.disconnect();
				} catch (Exception e) {
					// Any failure, such as a bad URL, a timeout or a read error, ends in onFail,
					// not in an exception.
					bitmap = null;
				}
				final Bitmap result = bitmap;
				// The result is posted back so that the listener can touch views.
				main.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							listener.onLoaded(result);
						} else {
							listener.onFail();
						}
					}
				});
			}
		}).start();
	}
}
