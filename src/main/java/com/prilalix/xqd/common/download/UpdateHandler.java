/*
 * Runs DownloadServiceAPK.installApk on the main looper whenever any message arrives, ignoring its
 * contents.
 */
package com.prilalix.xqd.common.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UpdateHandler extends Handler {
	final DownloadServiceAPK service;

	UpdateHandler(DownloadServiceAPK service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		service.installApk();
	}
}
