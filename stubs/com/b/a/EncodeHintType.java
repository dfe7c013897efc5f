// Stand-in for the QR-code library's EncodeHintType under the short name that the code uses
// (com.b.a.EncodeHintType): hands on to zxing's com.google.zxing.EncodeHintType.
package com.b.a;

public final class EncodeHintType {

	/** character set */
	public static final com.google.zxing.EncodeHintType b = com.google.zxing.EncodeHintType.CHARACTER_SET;

	private EncodeHintType() {
	}
}
