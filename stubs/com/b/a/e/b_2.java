// Stand-in for the QR-code library's QRCodeWriter under the short name that the code uses
// (com.b.a.e.b_2): hands on to zxing's com.google.zxing.qrcode.QRCodeWriter.
package com.b.a.e;

import com.b.a.s;

public class b_2 extends QRCodeWriter {

	/** encode */
	@Override
	public com.b.a.a.b_2 a(String contents, com.google.zxing.BarcodeFormat format, int width, int height)
			throws s {
		return new com.b.a.a.b_2(encode(contents, format, width, height));
	}
}
