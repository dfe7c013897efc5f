/*
 * Logs the user out locally when the logout request gets a reply. It closes the progress dialog,
 * blanks the three stored user strings, clears the gesture lock along with user info, then moves
 * to the login screen.
 */
package com.prilalix.userinfo.lock.manager;

import android.app.Activity;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

/**
 * The Class LogoutResponseListener.
 * 
 * @ClassName: LogoutResponseListener
 * @Description: 退出登录返回
 */
class LogoutResponseListener implements Response.Listener<String>
{

	final GestureLockManager manager;
	final Activity activity;


	/**
	 * Instantiates a new logout response listener.
	 * 
	 * @param manager the manager
	 * @param context the context
	 */
	LogoutResponseListener(GestureLockManager manager, Activity context)
	{
		this.manager = manager;
		this.activity = context;
	}

	public void handleLogoutResponse(String response)
	{
		DialogUtils.dismissProgress();
		// The reply is only logged and never checked, so any reply the network layer delivers here
		// leads to the same local logout.
		CommonUtils.logMessage("exitLogin response：" + response);
		// 清除用户数据
		PrefsUtils.putStringPref(activity,
				activity.getString(R.string.user_code), "");
		PrefsUtils.putStringPref(activity,
				activity.getString(R.string.user_ticket), "");
		PrefsUtils.putStringPref(activity,
				activity.getString(R.string.user_name), "");
		manager.clearLock(true);
		manager.logoutAndGoLogin(activity);
	}

	@Override
	public void onResponse(String response)
	{
		handleLogoutResponse(response);
	}
}
