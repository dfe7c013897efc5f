/*
 * Sets the shared progress bar to the value captured when the task was posted, one second after
 * ProgressChromeClient saw it.
 */
package com.prilalix.common.webview;

class ProgressRunnable implements Runnable {
	final ProgressChromeClient chromeClient;
	final int progress;
	
	ProgressRunnable(ProgressChromeClient chromeClient, int progress) {
		this.chromeClient = chromeClient;
		this.progress = progress;
	}
	
	public void run() {
		chromeClient.progressBar.setProgress(progress);
	}
}
