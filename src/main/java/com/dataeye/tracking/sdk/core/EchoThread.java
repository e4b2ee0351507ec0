/*
 * Sends one request to the given URL through HttpPoster on a thread of its own, without using the
 * result.
 */
package com.dataeye.tracking.sdk.core;

import com.dataeye.tracking.sdk.core.runtime.HttpPoster;

/**
 * 发送回馈报告的线程
 */
class EchoThread extends Thread {

	private final String url;

	EchoThread(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		HttpPoster.postRequest(url);
	}
}
