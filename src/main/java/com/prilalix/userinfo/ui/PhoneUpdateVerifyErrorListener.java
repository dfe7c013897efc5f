/*
 * Volley error callback for the verification step: it closes the progress dialog and shows a fixed
 * network-failure message on the input screen.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class PhoneUpdateVerifyErrorListener implements Response.ErrorListener {

	final SettingUpdatePhoneInput input;

	PhoneUpdateVerifyErrorListener(SettingUpdatePhoneInput input) {
		this.input = input;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		input.showMessage("网络请求失败");
	}

}
