/*
 * Gathers small static helpers around network traffic. They cover time stamps in seconds, URL
 * encoding that never throws, and gzip round trips where decompress reverses compress for UTF-8
 * text. They also post a serialised ConfigRequest and read the SDK's own upload interval out of
 * the loaded online parameters.
 */
package com.dataeye.support;

import android.text.TextUtils;

import com.dataeye.model.ConfigRequest;
import com.dataeye.tracking.sdk.core.SdkLauncher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {

	public static int currentTime() {
		// The division is done on the long millisecond count before the cast, so the result is
		// whole seconds since the epoch.
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static String encode(String text) {
		try {
			// Null text is encoded as empty, and any encoding failure also yields an empty string.
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static byte[] compress(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(text.getBytes("UTF-8"));
		gzip.close();
		return bytes.toByteArray();
	}

	public static byte[] decompress(byte[] data) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies 4096-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = gzip.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		gzip.close();
		return bytes.toByteArray();
	}

	public static HttpResponse post(String url, ConfigRequest request) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new ByteArrayEntity(request.toBytes()));
		return new DefaultHttpClient().execute(post);
	}

	/**
	 * 应用在线参数中给本SDK的设置：uploadInterval（秒）
	 */
	public static void onConfigParamsLoaded() {
		// The value is cast to String, so a non-string entry throws ClassCastException.
		String interval = ConfigParams.configParams == null ? null
				: (String) ConfigParams.configParams.get("uploadInterval");
		// uploadInterval is given in seconds and stored in milliseconds, so "30" becomes 30000. An
		// absent or empty value leaves SdkLauncher.uploadInterval unchanged, and non-numeric text
		// makes parseLong throw.
		if (!TextUtils.isEmpty(interval)) {
			SdkLauncher.uploadInterval = Long.parseLong(interval) * 1000L;
		}
	}
}
