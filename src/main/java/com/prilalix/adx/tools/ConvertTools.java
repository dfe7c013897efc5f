package com.prilalix.adx.tools;

import zng.sdk.lib.util.Util;

/**
 * Hex and byte helpers of the audio card reader code; the hex work is done by the SDK's Util.
 */
public class ConvertTools {

	/** Upper-case hex, two digits a byte: {0x0A, (byte) 0xFF} gives "0AFF". */
	public static String bytesToHexStr(byte[] bytes) {
		return Util.bytesToHexString(bytes);
	}

	/** "0AFF" gives {0x0A, (byte) 0xFF}. */
	public static byte[] strToHexByte(String hex) {
		return Util.hexStringToByteArray(hex);
	}

	/** "1F" gives 31; text that is not hex gives -1. */
	public static int HexToInt(String hex) {
		return Util.hexToInt(hex);
	}

	/**
	 * The unsigned big-endian value of the two bytes at offset, as the reader sends lengths:
	 * {0x01, 0x02} gives 258. Where only one byte is left, that byte's value: {(byte) 0xFF} gives
	 * 255.
	 */
	public static int ToUInt16(byte[] bytes, int offset) {
		int value = 0;
		for (int i = offset; i < offset + 2 && i < bytes.length; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}
}
