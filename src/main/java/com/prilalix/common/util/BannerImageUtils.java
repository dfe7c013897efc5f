/*
 * Inflates the view_banner layout as an ImageView and asks the shared Universal Image Loader to
 * display the URL into it. Results are cached in memory and on disk, and one placeholder drawable
 * covers loading, an empty URL and failure.
 */
package com.prilalix.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import cn.net.dacaishen.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BannerImageUtils {
	public static ImageView loadBannerImage(Context context,String mUrl){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_adert_load)
		.showImageForEmptyUri(R.drawable.icon_adert_load)
		.showImageOnFail(R.drawable.icon_adert_load)
		.cacheInMemory(true).cacheOnDisk(true).build();
		// Inflated without a parent, so the caller must attach it; the layout root must be an
		// ImageView or this cast throws.
		ImageView image = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		ImageLoader.getInstance().displayImage(mUrl, image, options);
		return image;
	}
}
