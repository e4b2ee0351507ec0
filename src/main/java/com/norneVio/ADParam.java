/*
 * Carries one ad request's code and string values, plus an id from a counter shared by all
 * instances: the first instance gets 1, the next 2, and so on. Each status method appends a fixed
 * label to ADManager's list for that id instead of keeping state here, so ADManager holds the full
 * history in order.
 */
package com.norneVio;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一次广告请求的参数与状态
 */
public class ADParam implements Serializable {
	private static final AtomicInteger nextId = new AtomicInteger(1);

	private final int id = nextId.getAndIncrement();
	private final String code;
	private final HashMap<String, String> values = new HashMap<String, String>();

	public ADParam(String code, Map<String, String> values) {
		this.code = code;
		if (values != null) {
			this.values.putAll(values);
		}
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getValue(String key) {
		String value = values.get(key);
		// Missing keys read as empty and never null, so an absent key looks the same as an empty
		// value.
		return value == null ? "" : value;
	}

	private void setStatus(String status) {
		ADManager.getInstance().onADStatus(id, status);
	}

	public void setStatusLoadSuccess() {
		setStatus("loadSuccess");
	}

	public void setStatusLoadFail() {
		setStatus("loadFail");
	}

	public void setStatusOpened() {
		setStatus("opened");
	}

	public void setStatusClosed() {
		setStatus("closed");
	}

	public void openSuccess() {
		setStatus("openSuccess");
	}

	public void openFail() {
		setStatus("openFail");
	}

	public void onClicked() {
		setStatus("clicked");
	}
}
