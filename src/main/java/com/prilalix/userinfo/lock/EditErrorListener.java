/*
 * Handles a failed network request from the gesture edit screen. It closes the progress dialog and
 * shows a network-failure toast, and the request is not retried.
 */
package com.prilalix.userinfo.lock;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

/**
 * The Class EditErrorListener.
 * 
 * @ClassName: EditErrorListener
 * @Description: 手势密码编辑界面 网络返回时异常处理
 */
class EditErrorListener implements Response.ErrorListener
{

	final GestureEditActivity activity;

	EditErrorListener(GestureEditActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		DialogUtils.dismissProgress();
		activity.showToast("网络请求失败");
	}
}
