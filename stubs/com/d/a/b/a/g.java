// Stand-in for the image loader's QueueProcessingType under the short name that the code uses
// (com.d.a.b.a.g): hands on to universal-image-loader's
// com.nostra13.universalimageloader.core.assist.QueueProcessingType.
package com.d.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class g {

	public static final QueueProcessingType LIFO = QueueProcessingType.LIFO;

	private g() {
	}
}
