/*
 * Reports an HTTP request's outcome: the response text on success or a reason on failure.
 */
package com.dataeye.tracking.sdk.core.runtime;

/**
 * Http请求结果回调
 */
public interface HttpCallback {

	void onSuccess(String result);

	void onFailure(String reason);
}
