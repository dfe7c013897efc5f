package com.prilalix.userinfo.lock.manager;

import android.content.DialogInterface;

import com.prilalix.xqd.common.callback.ResultCallback;

/**
 * The Class CancelClickListener.
 * 
 * @ClassName: CancelClickListener
 * @Description: 带按钮的提示框 取消事件响应 
 */
class CancelClickListener implements DialogInterface.OnClickListener
{

	final GestureLockManager manager;
	final ResultCallback callback;

	/**
	 * Instantiates a new cancel click listener.
	 * 
	 * @param listener the listener
	 */
	CancelClickListener(GestureLockManager manager,
			ResultCallback listener){
		this.manager = manager;
		this.callback = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// cancel() also fires any OnCancelListener set on the dialog, and that runs before
		// onFailure is reported.
		dialog.cancel();
		if (callback != null)
		{
			callback.onFailure();
		}
	}
}
