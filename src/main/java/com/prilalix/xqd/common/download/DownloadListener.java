/*
 * Callbacks a downloader uses to report completion, an error message and progress.
 */
package com.prilalix.xqd.common.download;

public interface DownloadListener {
	public void onComplete();

	public void onError(String msg);

	public void onProgress(int progress);
}
