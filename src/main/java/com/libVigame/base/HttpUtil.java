/*
 * Sends a GET, or a POST when a body is given, with 10-second connect and read timeouts, and
 * returns the response decoded as UTF-8. Any status other than 200 or any exception gives an empty
 * string, so an empty response looks the same as a failure.
 */
package com.libVigame.base;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP 请求，失败时返回空串
 */
public class HttpUtil {
    public static String get(String url) {
        return request(url, null);
    }

    /** body: one character a byte (ISO-8859-1), as WeChatPayApi hands over the order's UTF-8 bytes */
    public static String post(String url, String body) {
        return request(url, body);
    }

    private static String request(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                // ISO-8859-1 maps each char from 0 to 255 to one byte, so a body built one char
                // per byte goes out unchanged; chars above 255 become '?'.
                out.write(body.getBytes("ISO-8859-1"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
