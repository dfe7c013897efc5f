/*
 * Dialog result callback that closes the photo activity once the user confirms. A cancel leaves
 * the activity open.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.prilalix.xqd.common.callback.ResultCallback;

/**
 * 退出当前界面的回调函数。<br/><br/>
 */
class ActivityFinishCallback implements ResultCallback{
	
	final PhotoActivityV2 activity;
	
	ActivityFinishCallback(PhotoActivityV2 activity){
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		// 关闭当前activity
		activity.finish();
	}

	@Override
	public void onFailure() {
		// do nothing
	}

}
