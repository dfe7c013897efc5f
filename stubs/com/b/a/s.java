// Stand-in for the QR-code library's WriterException under the short name that the code uses
// (com.b.a.s): carries zxing's com.google.zxing.WriterException.
package com.b.a;

public class s extends WriterException {

	public s(Throwable cause) {
		super(cause);
	}
}
