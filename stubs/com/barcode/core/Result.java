// Stand-in for the barcode scanner library's Result (zxing's, under the name that the code uses,
// com.barcode.core.Result): hands on to a decoded zxing com.google.zxing.Result.
package com.barcode.core;

public final class Result {

	private final com.google.zxing.Result decoded;

	public Result(com.google.zxing.Result decoded) {
		this.decoded = decoded;
	}

	public String getText() {
		return decoded.getText();
	}
}
