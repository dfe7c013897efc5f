/*
 * Handles the status-check reply for the phone update screen. With a "结果" of "1", a "状态" of "0",
 * "-1" or "2" opens the task detail keyed by "标识". Any other state makes mainLayout visible, so
 * the form appears only then. Other results show "结果描述", and a reply without "结果" changes nothing.
 */
package com.prilalix.userinfo.ui;

import android.view.View;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneUpdateStatusListener implements Response.Listener<String> {

	final SettingUpdatePhoneInput input;

	PhoneUpdateStatusListener(SettingUpdatePhoneInput input) {
		this.input = input;
	}

	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("接口_账户信息变更_查看状态: response = " + response);
		if (response == null) {
			return;
		}
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("结果")) {
				if ("1".equals(object.getString("结果"))) {
					String state = object.getString("状态");
					if ("0".equals(state) || "-1".equals(state) || "2".equals(state)) {
						String tag = object.getString("标识");
						input.openTaskDetail(tag);
					} else {
						input.mainLayout.setVisibility(View.VISIBLE);
					}
				} else {
					input.showMessage(object.getString("结果描述"));
				}
			}
		} catch (JSONException e) {
			input.showMessage(e.toString());
		}
	}

}
