/*
 * Reads an etag and a string map from a ProtocolReader in the same order toBytes writes them, so
 * the two round-trip. toBytes returns an empty array if writing fails.
 */
package com.dataeye.model;

import com.dataeye.protocol.ProtocolReader;
import com.dataeye.protocol.ProtocolWriter;

import java.io.IOException;
import java.util.Map;

/**
 * 在线参数应答
 */
public class ConfigResponse {

	public String etag;

	public Map params;

	public void read(ProtocolReader reader) throws IOException {
		etag = reader.readString();
		params = reader.readMap();
	}

	public byte[] toBytes() {
		try {
			return new ProtocolWriter().writeString(etag).writeMap(params)
					.toByteArray();
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
