/*
 * Turns the three upload broadcasts that Uploader sends into calls on the registered
 * UploadListener, choosing the call by intent action. Missing int extras read as 0, and when no
 * listener is set each broadcast is dropped.
 */
package com.prilalix.xqd.common.photoupload.transfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilalix.common.util.CommonUtils;

/**
 * 异步传输接收器
 */
public class UploadReceiver extends BroadcastReceiver {
	public UploadListener listener;

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		if (action.equals("cn.net.xcs.intent.action.upload_process")) {
			String fileSign = intent.getStringExtra("fileSign");
			int chunkIdx = intent.getIntExtra("chunkIndex", 0);
			int count = intent.getIntExtra("package_count", 0);
			// The type extra goes into the listener's fourth argument, named index there, while
			// the chunk position goes into chunkIndex.
			int type = intent.getIntExtra("type", 0);
			if (listener != null) {
				CommonUtils.logMessage("UploadBroadcastReceiver_PROCESS：" + chunkIdx);
				listener.onUploadProgress(fileSign, chunkIdx, count, type);
			}
		} else if (action.equals("cn.net.xcs.intent.action.upload_process_complete")) {
			String fileSign = intent.getStringExtra("fileSign");
			int type = intent.getIntExtra("type", 0);
			if (listener != null) {
				// Here the type extra, not a chunk index, fills the listener's chunkIndex
				// parameter.
				listener.onUploadComplete(fileSign, type);
			}
		} else if (action.equals("cn.net.xcs.intent.action.upload_process_fail")) {
			if (listener != null) {
				String fileSign = intent.getStringExtra("fileSign");
				int type = intent.getIntExtra("type", 0);
				listener.onUploadFailed(fileSign, type);
			}
		}
	}
}
