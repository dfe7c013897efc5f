/*
 * Stores the URI of a finished photo download on PhotoRongYunActivity so its save action can copy
 * the file; download errors are ignored.
 */
package com.prilalix.userinfo.customer;

import android.net.Uri;

import io.rong.imkit.tools.PhotoFragment;

/**
 *
 * 图片的获取
 */
class PhotoDownloadCallback implements PhotoFragment.PhotoDownloadListener {

	final PhotoRongYunActivity activity;

	PhotoDownloadCallback(PhotoRongYunActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadError() {

	}

	@Override
	public void onDownloaded(Uri uri) {
		activity.downloadedUri = uri;
	}
}
