/*
 * Runs the splash service's download task on its own thread; an exception thrown from start is
 * only printed, and the service keeps running.
 */
package com.prilalix.xqd.common.download;

import android.content.Context;

class SplashDownloadThread extends Thread {
	final DownloadServiceSplshScreen service;
	final Context context;
	
	SplashDownloadThread(DownloadServiceSplshScreen service, Context context) {
		this.service = service;
		this.context = context;
	}
	
    public void run() {
        try {
        	service.downloader.start(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
