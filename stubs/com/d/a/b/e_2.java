// Stand-in for the image loader's ImageLoaderConfiguration (with its Builder a_2) under the short
// name that the code uses (com.d.a.b.e_2): hands on to universal-image-loader's
// com.nostra13.universalimageloader.core.ImageLoaderConfiguration.
package com.d.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class e_2 {

	final ImageLoaderConfiguration configuration;

	e_2(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	/** Builder */
	public static class a_2 {

		private final ImageLoaderConfiguration.Builder builder;

		public a_2(Context context) {
			builder = new ImageLoaderConfiguration.Builder(context);
		}

		/** threadPriority */
		public a_2 a(int threadPriority) {
			builder.threadPriority(threadPriority);
			return this;
		}

		/** denyCacheImageMultipleSizesInMemory */
		public a_2 a() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		/** diskCacheFileNameGenerator */
		public a_2 a(FileNameGenerator generator) {
			builder.diskCacheFileNameGenerator(generator);
			return this;
		}

		/** tasksProcessingOrder */
		public a_2 a(QueueProcessingType order) {
			builder.tasksProcessingOrder(order);
			return this;
		}

		/** build */
		public e_2 b() {
			return new e_2(builder.build());
		}
	}
}
