// Stand-in for the barcode scanner library's BarcodeFormat (zxing's, under the name that the code
// uses, com.barcode.core.BarcodeFormat): a format that a scan may be limited to, named as in zxing's
// com.google.zxing.BarcodeFormat, so that com.google.zxing.BarcodeFormat.valueOf(name()) gives it.
package com.barcode.core;

public enum BarcodeFormat {
	QR_CODE
}
