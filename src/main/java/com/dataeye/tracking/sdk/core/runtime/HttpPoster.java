/*
 * Sends a POST with an empty form body to a URL and reports the outcome to an optional
 * HttpCallback. Success needs both HTTP 200 and a JSON body whose statusCode field is 200. Any
 * other outcome becomes a single onFailure call with a reason string, and each request builds and
 * shuts down its own client.
 */
package com.dataeye.tracking.sdk.core.runtime;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Http请求辅助类
 */
public class HttpPoster {

	/**
	 * 发送POST请求
	 * 
	 * @param url
	 *            发送地址
	 */
	public static void postRequest(String url) {
		// Without a callback, every outcome, success or failure, is dropped.
		postRequest(url, null);
	}

	/**
	 * 发送POST请求
	 * 
	 * @param url
	 *            发送地址
	 */
	public static void postRequest(String url, HttpCallback callback) {
		SdkLogger.logDebugMessage("url:" + url);
		HttpPost httpPost = new HttpPost(url);
		HttpClient httpClient = null;
		try {
			String result = null;
			// 设置POST方法传递的参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The parameter list is empty, so the body is an empty url-encoded form and any data
			// has to travel in the URL.
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Example: HTTP 200 with {"statusCode":200} calls onSuccess with the raw body. HTTP
			// 200 with {"statusCode":500,"msg":"bad"} calls onFailure("http response error ,
			// bad"), and HTTP 404 calls onFailure with the status code.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
				if (TextUtils.isEmpty(result)) {
					if (callback != null) {
						callback.onFailure("http response error , empty result");
					}
					return;
				}
				JSONObject jsonResult = new JSONObject(result);
				// A body that is not JSON, or that lacks statusCode or msg, throws JSONException,
				// which the catch block reports as a request exception.
				int statusCode = jsonResult.getInt("statusCode");
				if (statusCode == 200) {
					if (callback != null) {
						callback.onSuccess(result);
					}
					return;
				} else {
					result = jsonResult.getString("msg");
					if (callback != null) {
						callback.onFailure("http response error , " + result);
					}
					return;
				}
			} else {
				if (callback == null)
					return;
				callback.onFailure("http response error , status code:"
						+ httpResponse.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onFailure("http request exception , exception:"
						+ e.getMessage());
			}
		} finally {
			if (httpClient != null) {
				// Runs on every path, including the early returns, so the client's connections are
				// released.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
