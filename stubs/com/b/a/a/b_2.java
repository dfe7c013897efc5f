// Stand-in for the QR-code library's BitMatrix under the short name that the code uses
// (com.b.a.a.b_2): hands on to zxing's com.google.zxing.common.BitMatrix.
package com.b.a.a;

public class b_2 extends BitMatrix {

	public b_2(com.google.zxing.common.BitMatrix matrix) {
		super(matrix);
	}
}
