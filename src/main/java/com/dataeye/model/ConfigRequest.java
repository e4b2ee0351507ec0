/*
 * Holds the fields of an online-parameter request, which toBytes writes through ProtocolWriter in
 * a fixed order: five strings, the int requestType, then etag. A null string is written as an
 * empty one.
 */
package com.dataeye.model;

import com.dataeye.protocol.ProtocolWriter;

import java.io.IOException;

/**
 * 在线参数请求
 */
public class ConfigRequest {

	public String appId;

	public String channel;

	public String deviceId;

	public String osVersion;

	public String appVersion;

	public int requestType;

	public String etag;

	public byte[] toBytes() throws IOException {
		return new ProtocolWriter().writeString(appId).writeString(channel)
				.writeString(deviceId).writeString(osVersion)
				.writeString(appVersion).writeInt(requestType)
				.writeString(etag).toByteArray();
	}
}
