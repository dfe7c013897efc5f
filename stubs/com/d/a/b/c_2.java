// Stand-in for the image loader's DisplayImageOptions (with its Builder a_2) under the short name
// that the code uses (com.d.a.b.c_2): hands on to universal-image-loader's
// com.nostra13.universalimageloader.core.DisplayImageOptions.
package com.d.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class c_2 {

	final DisplayImageOptions options;

	c_2(DisplayImageOptions options) {
		this.options = options;
	}

	/** Builder */
	public static class a_2 {

		private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		/** showImageOnLoading */
		public a_2 a(int imageRes) {
			builder.showImageOnLoading(imageRes);
			return this;
		}

		/** showImageForEmptyUri */
		public a_2 b(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		/** showImageOnFail */
		public a_2 c(int imageRes) {
			builder.showImageOnFail(imageRes);
			return this;
		}

		/** cacheInMemory */
		public a_2 a(boolean cacheInMemory) {
			builder.cacheInMemory(cacheInMemory);
			return this;
		}

		/** cacheOnDisk */
		public a_2 b(boolean cacheOnDisk) {
			builder.cacheOnDisk(cacheOnDisk);
			return this;
		}

		/** build */
		public c_2 a() {
			return new c_2(builder.build());
		}
	}
}
