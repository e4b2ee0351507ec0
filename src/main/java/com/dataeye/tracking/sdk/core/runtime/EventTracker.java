/*
 * Turns an event id and optional params into one JSON object with the time in seconds, the app,
 * channel and version, and device info when it is set. It then queues an insert of the object's
 * text into dataeye_agenda_log.
 */
package com.dataeye.tracking.sdk.core.runtime;

import com.dataeye.tracking.sdk.core.SdkConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * 事件打点，事件以JSON保存在 dataeye_agenda_log 中等待上报
 */
public class EventTracker {

	public static void trackEvent(String eventId) {
		trackEvent(eventId, null);
	}

	public static void trackEvent(String eventId, Map params) {
		try {
			JSONObject event = new JSONObject();
			event.put("eventId", eventId);
			// Null params become an empty JSON object, so every event has a params key.
			event.put("params", params == null ? new JSONObject() : new JSONObject(params));
			event.put("time", System.currentTimeMillis() / 1000);
			event.put("appId", SdkConfig.appId);
			event.put("channel", SdkConfig.channelId);
			event.put("appVersion", SdkConfig.appVersion);
			if (SdkConfig.deviceInfo != null) {
				event.put("device", SdkConfig.deviceInfo.toJson());
			}
			TaskQueue.postSqlTask(
					"INSERT INTO dataeye_agenda_log (agenda_data) VALUES (?)",
					new Object[] { event.toString() });
		} catch (Exception e) {
			// Any failure, including JSON errors, is only logged and the event is dropped.
			SdkLogger.logError("trackEvent error, reason:" + e.getMessage(), e);
		}
	}
}
