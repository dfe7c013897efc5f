/*
 * Runs after the user confirms submitting. It shows a progress dialog and starts SubmitThread.
 * PhotoActivityHandler dismisses the progress dialog on codes 5 and 6.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.prilalix.common.util.DialogUtils;
import com.prilalix.xqd.common.callback.ResultCallback;

/**
 * 确认提交数据后的回调函数。<br/><br/>
 */
class SubmitCallback implements ResultCallback{
	
	final PhotoActivityV2 activity;
	
	SubmitCallback(PhotoActivityV2 activity){
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		DialogUtils.showProgress(activity, "正在提交数据...");
		// 开启一个线程提交数据
		new SubmitThread(this).start();
	}

	@Override
	public void onFailure() {
		// do nothing
	}

}
