package com.prilalix.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import cn.net.dacaishen.R;

import com.d.a.b.c_2;
import com.d.a.b.d_2;

public class BannerImageUtils {
	public static ImageView loadBannerImage(Context context,String mUrl){
		c_2 options = new c_2.a_2()
		.a(R.drawable.icon_adert_load)
		.b(R.drawable.icon_adert_load)
		.c(R.drawable.icon_adert_load)
		.a(true).b(true).a();
		// The root of view_banner must be an ImageView or the cast throws. It is inflated without
		// a parent, so whoever adds it supplies layout params.
		ImageView image = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		d_2.a().a(mUrl, image, options);
		return image;
	}
}
