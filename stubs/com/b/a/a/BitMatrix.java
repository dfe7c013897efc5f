// Stand-in for the QR-code library's BitMatrix under the short name that the code uses
// (com.b.a.a.BitMatrix): hands on to zxing's com.google.zxing.common.BitMatrix.
package com.b.a.a;

public class BitMatrix {

	private final com.google.zxing.common.BitMatrix matrix;

	public BitMatrix(com.google.zxing.common.BitMatrix matrix) {
		this.matrix = matrix;
	}

	/** width */
	public int b() {
		return matrix.getWidth();
	}

	/** height */
	public int c() {
		return matrix.getHeight();
	}

	public boolean get(int x, int y) {
		return matrix.get(x, y);
	}

	/** get */
	public boolean a(int x, int y) {
		return matrix.get(x, y);
	}
}
