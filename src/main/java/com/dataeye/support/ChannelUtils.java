/*
 * Reads a channel identifier from one of two bundled resources. getChannelFromMM loads a classpath
 * resource through the context's class loader, reads it fully with readStream, and pull-parses it
 * as XML, returning the text of the first channel element. getChannelFromAssets joins every line
 * of an asset file. Both methods log and swallow any exception and return an empty string when
 * nothing is found, so callers only need to check for emptiness.
 */
package com.dataeye.support;

import com.dataeye.tracking.sdk.core.runtime.SdkLogger;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChannelUtils {

	public static String getChannelFromMM(Context context) {

		String mm = "";
		try {
			InputStream inputStream = context.getClass().getClassLoader()
					.getResourceAsStream("mmiap.xml");

			String config;
			try {
				config = readStream(inputStream);
			} finally {
				if (inputStream != null)
					inputStream.close();
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new ByteArrayInputStream(config.getBytes()), "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// 读取渠道号
					if ("channel".equals(parser.getName())) {
						// nextText returns the element's text and moves the parser to its end tag;
						// returning here stops at the first channel element even if the document
						// holds more.
						mm = parser.nextText();
						return mm;
					}
					break;

				default:
					break;
				}

				eventType = parser.next();

			}
		} catch (Exception e) {
			e.printStackTrace();
			SdkLogger.logThrowable(
					"Invoke DCChannelUtils.getChannelFromMM fail , reason : " + e.getMessage(), e);
		}
		// Reached when the document ends with no channel element or when any step threw, including
		// a missing resource, whose null stream makes readStream throw.
		return "";
	}

	private static String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1 at end of stream; toString then decodes
		// the collected bytes with the platform default charset.
		int i = is.read();
		while (i != -1) {
			bo.write(i);
			i = is.read();
		}
		return bo.toString();
	}

	public static String getChannelFromAssets(Context context) {

		String channelValue = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open("premessable.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";

			try {
				// Lines are joined with no separator, so a file holding "ab" and "cd" on two lines
				// yields "abcd".
				while ((line = bufReader.readLine()) != null)
					channelValue += line;
			} finally {
				bufReader.close();
			}
			// An empty file falls through to the shared empty-string return below.
			if (!TextUtils.isEmpty(channelValue)) {
				return channelValue;

			}
		} catch (Exception e) {
			SdkLogger.logThrowable("Invoke DCChannelUtils.getChannelFromWo fail , reason : " + e.getMessage(), e);
			e.printStackTrace();
		}

		return "";
	}
}
