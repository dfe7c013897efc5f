/*
 * Handles the verification-step reply. A "结果" of "1" calls requestVerifyCode, so the code request
 * follows only a passed check. Other results show "结果描述", a body that is not JSON shows the
 * exception, and a missing "结果" does nothing.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneUpdateVerifyListener implements Response.Listener<String> {

	final SettingUpdatePhoneInput input;

	PhoneUpdateVerifyListener(SettingUpdatePhoneInput input) {
		this.input = input;
	}

	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("接口_手机号变更任务创建验证: response = "+ response);
		if (response == null) {
			return;
		}
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("结果")) {
				if ("1".equals(object.getString("结果"))) {
					input.requestVerifyCode();
				} else {
					input.showMessage(object.getString("结果描述"));
				}
			}
		} catch (JSONException e) {
			input.showMessage(e.toString());
		}
	}

}
