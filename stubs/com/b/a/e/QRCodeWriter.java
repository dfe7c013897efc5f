// Stand-in for the QR-code library's QRCodeWriter under the short name that the code uses
// (com.b.a.e.QRCodeWriter): hands on to zxing's com.google.zxing.qrcode.QRCodeWriter.
package com.b.a.e;

import com.b.a.WriterException;
import com.b.a.a.BitMatrix;

public class QRCodeWriter {

	/** encode */
	public BitMatrix a(String contents, com.google.zxing.BarcodeFormat format, int width, int height)
			throws WriterException {
		return new BitMatrix(encode(contents, format, width, height));
	}

	com.google.zxing.common.BitMatrix encode(String contents, com.google.zxing.BarcodeFormat format, int width,
			int height) throws com.b.a.s {
		try {
			return new com.google.zxing.qrcode.QRCodeWriter().encode(contents, format, width, height);
		} catch (com.google.zxing.WriterException e) {
			throw new com.b.a.s(e);
		}
	}
}
