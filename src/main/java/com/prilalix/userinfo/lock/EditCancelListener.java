package com.prilalix.userinfo.lock;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

/**
 * The Class EditCancelListener.
 * 
 * @ClassName: EditCancelListener
 * @Description: 手势密码编辑界面dialog取消触发  
 */
class EditCancelListener implements DialogInterface.OnCancelListener
{

	final GestureEditActivity activity;

	/**
	 * Instantiates a new edits the cancel listener.
	 * 
	 * @param activity the activity
	 */
	EditCancelListener(GestureEditActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		CommonUtils.logMessage("onCancelonCancel");
		// Cancelling the progress dialog also cancels the pending save request held in
		// activity.request.
		activity.request.cancelAll();
	}
}
