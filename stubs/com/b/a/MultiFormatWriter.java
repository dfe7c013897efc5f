// Stand-in for the QR-code library's MultiFormatWriter under the short name that the code uses
// (com.b.a.MultiFormatWriter): hands on to zxing's com.google.zxing.MultiFormatWriter.
package com.b.a;

import java.util.Map;

import com.b.a.a.BitMatrix;

public class MultiFormatWriter {

	public BitMatrix encode(String contents, com.google.zxing.BarcodeFormat format, int width, int height,
			Map<com.google.zxing.EncodeHintType, ?> hints) throws WriterException {
		try {
			return new BitMatrix(new com.google.zxing.MultiFormatWriter().encode(contents, format, width, height, hints));
		} catch (com.google.zxing.WriterException e) {
			throw new WriterException(e);
		}
	}
}
