package com.prilalix.userinfo.lock.manager;

import android.app.Activity;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

/**
 * The Class LogoutErrorListener.
 * 
 * @ClassName: LogoutErrorListener
 * @Description: 退出登录 出错
 */
class LogoutErrorListener implements Response.ErrorListener
{

	final GestureLockManager manager;
	final Activity activity;

	LogoutErrorListener(GestureLockManager manager, Activity context)
	{
		this.manager = manager;
		this.activity = context;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		// On a network error the user is still logged out locally, and the stored pattern, switch
		// and attempt count are reset as after a reply.
		DialogUtils.dismissProgress();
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
}
