/*
 * Runs startup work for IndexActivity off the main thread. It checks cache versions, then sets
 * LogUploader.running. On API 8 or later, it loads stored log entries and enters the write loop,
 * all on this thread.
 */
package com.prilalix.xqd;

import android.os.Build;

import com.prilalix.common.cache.CacheManager;
import com.prilalix.common.log.LogUploader;

class InitThread extends Thread{

	final IndexActivity activity;

	InitThread(IndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		CacheManager cacheManager=new CacheManager(activity);
		cacheManager.checkCacheVersions();

		/*
		 * 异常上传
		 */
		LogUploader.running = true;
		if (Build.VERSION.SDK_INT >= 8) {
			LogUploader.loadLogEntries(activity);
			LogUploader.writeLogLoop(activity);
		}
		
	}
}
