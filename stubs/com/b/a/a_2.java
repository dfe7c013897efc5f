// Stand-in for the QR-code library's BarcodeFormat under the short name that the code uses
// (com.b.a.a_2): hands on to zxing's com.google.zxing.BarcodeFormat.
package com.b.a;

public final class a_2 {

	/** QR code */
	public static final com.google.zxing.BarcodeFormat a = com.google.zxing.BarcodeFormat.QR_CODE;

	private a_2() {
	}
}
