/*
 * Holds device fields as strings that start empty, so toJson writes every key even before
 * DeviceCollectThread fills them. Each key is named like its field.
 */
package com.dataeye.tracking.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息上报载体
 */
public class ReportPayload {

	public String mac = "";

	public String imei = "";

	public String imei2 = "";

	public String brand = "";

	public String model = "";

	public String osVersion = "";

	public String language = "";

	public String operator = "";

	public String network = "";

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("mac", mac).put("imei", imei)
				.put("imei2", imei2).put("brand", brand).put("model", model)
				.put("osVersion", osVersion).put("language", language)
				.put("operator", operator).put("network", network);
	}
}
