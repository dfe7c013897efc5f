/*
 * Stops the MposG2 service when its download completes or fails, cancelling the task first on
 * failure; size and progress reports are only logged and change no state.
 */
package com.prilalix.xqd.common.download;

import com.prilalix.common.util.CommonUtils;

class MposG2Listener implements CountingDownloadListener {
	final DownloadServiceMposG2 service;
	
	MposG2Listener(DownloadServiceMposG2 service) {
		this.service = service;
	}
	
	public void onComplete() {
		CommonUtils.logMessage("下载apk完成22");
		service.stopSelf();
	}

	public void onError(String msg){
		CommonUtils.logMessage("下载异常");
		service.downloader.cancel();
		service.stopSelf();
	}
	
	public void onProgress(int progress) {
		CommonUtils.logMessage("下载**afterPerDown");
	}

	public void onCount(int totalSize, int count) {
		CommonUtils.logMessage("count:"+count);
	}
}
