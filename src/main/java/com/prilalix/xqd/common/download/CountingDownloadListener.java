/*
 * Extends DownloadListener with a callback giving total and downloaded sizes.
 */
package com.prilalix.xqd.common.download;

public interface CountingDownloadListener extends DownloadListener {
	
		public void onCount(int totalSize, int downloadedSize);
	
}
