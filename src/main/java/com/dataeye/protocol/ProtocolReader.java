/*
 * Decodes bytes laid out by ProtocolWriter, reading through a stream over the given array. Ints
 * are 4-byte big-endian, strings are an int length followed by that many UTF-8 bytes, and maps are
 * an int count followed by key and value strings.
 */
package com.dataeye.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 协议读取，与 {@link ProtocolWriter} 对应
 */
public class ProtocolReader {

	private final DataInputStream in;

	public ProtocolReader(byte[] data) {
		in = new DataInputStream(new ByteArrayInputStream(data));
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public String readString() throws IOException {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return new String(data, "UTF-8");
	}

	public Map<String, String> readMap() throws IOException {
		int size = in.readInt();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < size; i++) {
			// Java evaluates arguments left to right, so the key is read before its value; a
			// repeated key keeps the later value.
			map.put(readString(), readString());
		}
		return map;
	}
}
