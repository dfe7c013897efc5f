/*
 * Handles the verification-code request reply. A "结果" of "1" opens code entry through
 * openVerifyCode, and any other value shows "结果描述". A body that is not JSON shows the exception
 * text, while a null body only closes the progress dialog.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneCodeListener implements Response.Listener<String> {

	final SettingUpdatePhoneInput input;

	PhoneCodeListener(SettingUpdatePhoneInput input) {
		this.input = input;
	}

	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("获取手机验证码: response = "+ response);
		if (response == null) {
			return;
		}
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("结果")
					&& "1".equals(object.getString("结果"))) {
				input.openVerifyCode();
			} else {
				DialogUtils.dismissProgress();
				input.showMessage(object.getString("结果描述"));
			}
		} catch (JSONException e) {
			input.showMessage(e.toString());
		}
	}

}
