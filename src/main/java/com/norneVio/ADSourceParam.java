/*
 * Immutable holder for the app id that an ad agent reads in loadAdSource.
 */
package com.norneVio;

/**
 * 广告源参数
 */
public class ADSourceParam {
	private final String appId;

	public ADSourceParam(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
