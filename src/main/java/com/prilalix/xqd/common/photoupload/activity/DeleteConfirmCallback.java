/*
 * Confirms the deletion of a single grid photo. It removes the record and the upload entry by task
 * sign, then redraws that photo's group.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.prilalix.xqd.common.callback.ResultCallback;
import com.prilalix.xqd.common.photoupload.dao.DaoProvider;
import com.prilalix.xqd.common.photoupload.state.UploadPackage;

/**
 * 删除确认对话框上点击确认按钮后的回调函数。<br/><br/>
 */
class DeleteConfirmCallback implements ResultCallback{
	
	final GridItemLongClickListener listener;
	final UploadPackage photoItem;
	
	DeleteConfirmCallback(GridItemLongClickListener listener, UploadPackage photoItem){
		this.listener = listener;
		this.photoItem = photoItem;
	}

	@Override
	public void onSuccess() {
		// The record is deleted first, so the group refresh on the next line rebuilds the group
		// without it.
		DaoProvider.getInstance(listener.activity).getImgInfoDao().deleteByFileSign(photoItem.getTaskSign());
		listener.activity.refreshGroup(photoItem.getPackageNumber());
		
		// The same task sign is also dropped from the activity's upload entries.
		listener.activity.removeUploadEntry(photoItem.getTaskSign());
	}

	@Override
	public void onFailure() {
		// ignore
	}

}
