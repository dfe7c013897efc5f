/*
 * Forwards download events into the APK service's shared fields: sizes feed its notification
 * poller, an error sets the flag the poller checks and cancels the task, and completion clears the
 * flag and starts MD5-checked installation.
 */
package com.prilalix.xqd.common.download;

import com.prilalix.common.util.CommonUtils;

class ApkDownloadListener implements CountingDownloadListener {
	final DownloadServiceAPK service;
	
	ApkDownloadListener(DownloadServiceAPK service) {
		this.service = service;
	}
	
	public void onComplete() {
		CommonUtils.logMessage("下载apk完成22");
		service.downloadError = false;
        service.installApk();
	}

	public void onError(String msg){
		CommonUtils.logMessage("下载异常");
		service.downloadError = true;
		service.downloader.cancel();
	}
	
	public void onProgress(int progress) {
		CommonUtils.logMessage("下载**afterPerDown");
	}

	public void onCount(int totalSize, int count) {
		CommonUtils.logMessage("count:"+count);
		service.downloadError = false;
		service.totalSize = totalSize;
        service.downloadedSize = count;
	}
}
