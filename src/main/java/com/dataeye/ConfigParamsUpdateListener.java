/*
 * Single callback with no arguments, used to report that a request for online parameters has
 * finished.
 */
package com.dataeye;

/**
 * 在线参数请求完成的通知
 */
public interface ConfigParamsUpdateListener {

	void callback();
}
