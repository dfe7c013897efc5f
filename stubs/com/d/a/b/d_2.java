// Stand-in for the image loader's ImageLoader under the short name that the code uses
// (com.d.a.b.d_2): hands on to universal-image-loader's
// com.nostra13.universalimageloader.core.ImageLoader.
package com.d.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class d_2 {

	private static final d_2 instance = new d_2();

	private d_2() {
	}

	/** getInstance */
	public static d_2 a() {
		return instance;
	}

	/** init */
	public void a(e_2 configuration) {
		ImageLoader.getInstance().init(configuration.configuration);
	}

	/** displayImage */
	public void a(String uri, ImageView imageView, c_2 options) {
		ImageLoader.getInstance().displayImage(uri, imageView, options.options);
	}
}
