/*
 * Callback with no arguments, run after the online parameters have been updated.
 */
package com.dataeye.support;

/**
 * 在线参数更新后的回调
 */
public interface ConfigUpdateCallback {

	void onConfigUpdated();
}
