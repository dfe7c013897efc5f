// Stand-in for the QR-code library's WriterException under the short name that the code uses
// (com.b.a.WriterException): carries zxing's com.google.zxing.WriterException.
package com.b.a;

public class WriterException extends Exception {

	public WriterException(Throwable cause) {
		super(cause);
	}
}
