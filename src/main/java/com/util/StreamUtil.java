package com.util;

import java.io.DataInput;
import java.io.IOException;

/**
 * 流工具类
 * Reads fixed-size text fields out of the binary frames of the network core.
 */
public class StreamUtil {

	private StreamUtil() {
	}

	/**
	 * Reads exactly s32Len bytes and decodes them as GBK. The field is NUL padded, so the text
	 * ends at the first 0 byte. Throws EOFException when fewer bytes are left.
	 */
	public static String readStringGbk(DataInput in, int s32Len) throws IOException {
		if (s32Len <= 0) {
			return "";
		}
		byte[] bytes = new byte[s32Len];
		in.readFully(bytes);
		int s32End = 0;
		while (s32End < s32Len && bytes[s32End] != 0) {
			s32End++;
		}
		return new String(bytes, 0, s32End, "GBK");
	}
}
