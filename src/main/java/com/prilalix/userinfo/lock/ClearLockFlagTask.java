package com.prilalix.userinfo.lock;

import java.util.TimerTask;

/**
 * The Class ClearLockFlagTask.
 * 
 * @ClassName: ClearLockFlagTask
 * @Description: 定时清除标志位
 */
class ClearLockFlagTask extends TimerTask
{

	final GestureVerifyActivity activity;

	/**
	 * Instantiates a new clear lock flag task.
	 * 
	 * @param activity the activity
	 */
	ClearLockFlagTask(GestureVerifyActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// This runs on the Timer's thread rather than the UI thread, and clears exitPending once
		// the scheduled delay ends.
		activity.exitPending = false;
	}
}
