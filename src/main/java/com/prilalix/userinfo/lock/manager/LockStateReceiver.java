package com.prilalix.userinfo.lock.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilalix.userinfo.lock.GestureVerifyActivity;

/**
 * 屏幕广播接收器
 * 
 * @ClassName: LockStateReceiver
 */
class LockStateReceiver extends BroadcastReceiver
{
	private String action = null;

	final GestureLockManager manager;

	LockStateReceiver(GestureLockManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action))
		{
		}
		else if (Intent.ACTION_SCREEN_OFF.equals(action))
		{
			// Turning the screen off while a pattern exists and the app was last in the
			// foreground shows verify at once, with no 60 s wait.
			if (manager.getGesturePassword() != null && manager.isForegroundFlag())
			{
				context.startActivity(new Intent(context,
						GestureVerifyActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}
		else if (Intent.ACTION_USER_PRESENT.equals(action))
		{
		}
	}
}
