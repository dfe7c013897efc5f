package com.prilalix.userinfo.lock.manager;

import android.content.DialogInterface;

import com.prilalix.xqd.common.callback.ResultCallback;

/**
 * The Class ConfirmClickListener.
 * 
 * @ClassName: ConfirmClickListener
 * @Description: 带按钮的提示框 确认事件响应
 */
class ConfirmClickListener implements DialogInterface.OnClickListener
{

	final GestureLockManager manager;
	final ResultCallback callback;

	/**
	 * Instantiates a new confirm click listener.
	 * 
	 * @param listener the listener
	 */
	ConfirmClickListener(GestureLockManager manager,  ResultCallback listener){
		this.manager = manager;
		this.callback = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The callback may be null. The AlertDialog dismisses itself after a button click, so this
		// only reports success.
		if (callback != null)
		{
			callback.onSuccess();
		}
	}
}
