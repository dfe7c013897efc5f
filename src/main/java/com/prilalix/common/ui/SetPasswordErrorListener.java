/*
 * Volley error callback for the set-password request: it hides the shared progress dialog and
 * shows a network-failure message on GetForgetNewPWDActivity.
 */
package com.prilalix.common.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

/**
 * 设置密码时的错误监听器
 *
 */
class SetPasswordErrorListener implements Response.ErrorListener{
	final GetForgetNewPWDActivity activity;
	
	SetPasswordErrorListener(GetForgetNewPWDActivity forgetNewPWDActivity) {
		this.activity = forgetNewPWDActivity;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.showMessage("网络请求失败");
		
	}

}
