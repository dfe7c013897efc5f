/*
 * Deletes the previewed photo after confirmation. It removes the database record and any waiting
 * upload-hash entry by task sign, then returns "uploadDelete" to the caller.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.prilalix.xqd.common.callback.ResultCallback;
import com.prilalix.xqd.common.photoupload.dao.DaoProvider;

/**
 * 对话框上按了删除确认按钮的回调函数。<br/><br/>
 */
class PreviewDeleteCallback implements ResultCallback{
	
	final PhotoUploadPrieviewActivity activity;
	
	PreviewDeleteCallback(PhotoUploadPrieviewActivity activity){
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		// Relies on currentItem being set, which confirmDelete checks before it shows the dialog.
		DaoProvider.getInstance(activity).getImgInfoDao().deleteByFileSign(activity.currentItem.getTaskSign());
		//移除等待队列。
		if(activity.app.getUploadHash().containsKey(activity.currentItem.getTaskSign())){
			activity.app.getUploadHash().remove(activity.currentItem.getTaskSign());
		}
		// returnResult also closes the preview, so nothing should follow this call.
		activity.returnResult("uploadDelete");
	}

	@Override
	public void onFailure() {
		// do nothing
	}

}
