// Stand-in for the QR-code library's BarcodeFormat under the short name that the code uses
// (com.b.a.BarcodeFormat): hands on to zxing's com.google.zxing.BarcodeFormat.
package com.b.a;

public final class BarcodeFormat {

	/** QR code */
	public static final com.google.zxing.BarcodeFormat a = com.google.zxing.BarcodeFormat.QR_CODE;

	private BarcodeFormat() {
	}
}
