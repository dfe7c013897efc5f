/*
 * Runs the MposG2 service's download task on its own thread; an exception thrown from start is
 * only printed, and the service keeps running.
 */
package com.prilalix.xqd.common.download;

import android.content.Context;

class MposG2DownloadThread extends Thread {
	final DownloadServiceMposG2 service;
	final Context context;
	
	MposG2DownloadThread(DownloadServiceMposG2 service, Context context) {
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
