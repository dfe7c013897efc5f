/*
 * Runs the APK service's download task on its own thread; an exception thrown from start is only
 * printed, and this catch sets no error flag, so the notification poller keeps waiting.
 */
package com.prilalix.xqd.common.download;

import android.content.Context;

import com.prilalix.common.util.CommonUtils;

class ApkDownloadThread extends Thread {
	final DownloadServiceAPK service;
	final Context context;
	
	ApkDownloadThread(DownloadServiceAPK service, Context context) {
		this.service = service;
		this.context = context;
	}
	
    public void run() {
        try {
        	CommonUtils.logMessage("开始下载");
        	service.downloader.start(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
