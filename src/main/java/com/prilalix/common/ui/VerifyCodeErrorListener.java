/*
 * Volley error callback for verifying the entered code: it hides the progress dialog and shows a
 * network-failure message, leaving the inputs and buttons unchanged.
 */
package com.prilalix.common.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

/**
 * 校验验证码时的错误监听器
 *
 */
class VerifyCodeErrorListener implements Response.ErrorListener {

	final GetForgetPWDActivity activity;

	VerifyCodeErrorListener(GetForgetPWDActivity forgetPWDActivity) {
		this.activity = forgetPWDActivity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.showMessage("网络请求失败");

	}

}
