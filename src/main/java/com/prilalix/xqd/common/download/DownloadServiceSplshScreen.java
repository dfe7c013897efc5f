/*
 * Downloads the file at the intent's URL to the path in the splashscreenPath extra, running a
 * DownloadTask on SplashDownloadThread; SplashListener stops the service when that download
 * completes or fails.
 */
package com.prilalix.xqd.common.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.prilalix.common.util.CommonUtils;

public class DownloadServiceSplshScreen extends Service{
	/**
	 * Replaced on every start command without cancelling an earlier task.
	 */
	DownloadTask downloader;
    private String splashPath="";//文件存储路径及文件名
    private String downloadUrl;

    private void startDownload() {

    	final Context ctx = getApplication().getApplicationContext();
    	downloader = new DownloadTask(downloadUrl , splashPath);
    	// Set before the thread starts so completion and errors reach this service.
    	downloader.setListener(new SplashListener(this));
    	new SplashDownloadThread(this, ctx).start();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonUtils.logMessage("onStartCommand");
        
        // A sticky restart passes a null intent, so no extras are read from it.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        this.splashPath = intent.getStringExtra("splashscreenPath");
        this.downloadUrl = intent.getStringExtra("download_url");
        CommonUtils.logMessage("splashscreenPath:" + splashPath);
        CommonUtils.logMessage("download_url:" + downloadUrl);
        
        if (downloadUrl != null && !"".equals(downloadUrl))
            startDownload();
        
		return super.onStartCommand(intent, flags, startId);
    }
}
