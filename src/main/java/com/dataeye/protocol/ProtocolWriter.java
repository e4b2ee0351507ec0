/*
 * Builds a byte array by chaining write calls onto a DataOutputStream over an in-memory buffer, in
 * the layout ProtocolReader reads back.
 */
package com.dataeye.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * 协议写出：int 为 4 字节大端，字符串为长度加 UTF-8 字节，Map 为条目数加键值字符串
 */
public class ProtocolWriter {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	private final DataOutputStream out = new DataOutputStream(bytes);

	public ProtocolWriter writeInt(int value) throws IOException {
		out.writeInt(value);
		return this;
	}

	public ProtocolWriter writeString(String value) throws IOException {
		// A null string is written with length 0, so it reads back as the empty string, not null.
		byte[] data = (value == null ? "" : value).getBytes("UTF-8");
		out.writeInt(data.length);
		out.write(data);
		return this;
	}

	public ProtocolWriter writeMap(Map map) throws IOException {
		// A null map writes only a count of 0. Every key and value goes through String.valueOf, so
		// a null value becomes the text null.
		writeInt(map == null ? 0 : map.size());
		if (map != null) {
			for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				writeString(String.valueOf(entry.getKey()));
				writeString(String.valueOf(entry.getValue()));
			}
		}
		return this;
	}

	/**
	 * Can be called after any number of writes and returns everything written so far.
	 */
	public byte[] toByteArray() {
		return bytes.toByteArray();
	}
}
