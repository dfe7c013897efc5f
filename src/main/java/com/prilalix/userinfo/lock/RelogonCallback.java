package com.prilalix.userinfo.lock;

import com.prilalix.xqd.common.callback.ResultCallback;

/**
 * The Class RelogonCallback.
 * 
 * @ClassName: RelogonCallback
 * @Description: 手势密码失效后重新登录
 */
class RelogonCallback implements ResultCallback
{

	final GestureVerifyCallback verifyCallback;

	/**
	 * Instantiates a new relogon callback.
	 * 
	 * @param verifyCallback the verify callback
	 */
	RelogonCallback(GestureVerifyCallback verifyCallback)
	{
		this.verifyCallback = verifyCallback;
	}

	@Override
	public void onSuccess()
	{
		// Logout and navigation run first. clearLock(true) then also blanks the stored user code,
		// ticket and name.
		verifyCallback.activity.gestureManager
				.logoutAndGoLogin(verifyCallback.activity);
		verifyCallback.activity.gestureManager.clearLock(true);
		verifyCallback.activity.finish();
	}

	/**
	 * The alert built by GestureVerifyCallback has no cancel button, so nothing here calls this.
	 */
	@Override
	public void onFailure()
	{
	}
}
