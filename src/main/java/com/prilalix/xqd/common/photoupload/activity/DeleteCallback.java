/*
 * Runs after the user confirms deletion. It shows a progress dialog and starts a DeleteThread, so
 * the file deletion runs off the UI thread.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.prilalix.common.util.DialogUtils;
import com.prilalix.xqd.common.callback.ResultCallback;

/**
 * 确认删除数据后的回调函数。<br/><br/>
 */
class DeleteCallback implements ResultCallback{
	
	final PhotoActivityV2 activity;
	
	DeleteCallback(PhotoActivityV2 activity){
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		// The dialog stays up until DeleteThread posts code 7 and PhotoActivityHandler dismisses
		// it.
		DialogUtils.showProgress(activity, "正在删除数据...");
		// 开启一个线程删除数据
		new DeleteThread(this).start();
	}

	@Override
	public void onFailure() {
		// do nothing
	}

}
