package com.prilalix.common.encoding;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each byte as two lower-case hex digits, with no line breaks: {0x0A, (byte) 0xFF} gives
 * "0aff".
 */
public class HexEncoder extends StreamEncoder {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	@Override
	protected int bytesPerAtom() {
		return 1;
	}

	@Override
	protected int bytesPerLine() {
		return 16;
	}

	@Override
	protected void encodeAtom(OutputStream out, byte[] buffer, int offset, int len)
			throws IOException {
		for (int i = offset; i < offset + len; i++) {
			out.write(DIGITS[(buffer[i] >> 4) & 0x0F]);
			out.write(DIGITS[buffer[i] & 0x0F]);
		}
	}

	@Override
	protected void encodeLineEnd(OutputStream out) {
	}
}
