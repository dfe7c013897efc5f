package com.prilalix.userinfo.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The Class FinishReceiver.
 * 
 * @ClassName: FinishReceiver
 * @Description: 接收广播关闭手势密码验证界面
 */
class FinishReceiver extends BroadcastReceiver
{

	final GestureVerifyActivity activity;

	/**
	 * Instantiates a new finish receiver.
	 * 
	 * @param activity the activity
	 */
	FinishReceiver(GestureVerifyActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// 通过action标识，finish掉当前activity
		String action = intent.getAction();
		// Any other action is ignored. Only this exact action string closes the verify screen.
		if ("finish_GestureVerifyActivity".equals(action))
		{
			activity.finish();
		}
	}
}
