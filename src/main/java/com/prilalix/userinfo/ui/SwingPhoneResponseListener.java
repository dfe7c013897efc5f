/*
 * Handles the reply to the phone-number submission. When "结果" is "2", it shows a confirm alert
 * whose callback finishes the activity. Any other parsed reply finishes the activity at once. A
 * parse error shows a retry toast and keeps the screen open, and a null body only closes the
 * progress dialog.
 */
package com.prilalix.userinfo.ui;

import android.widget.Toast;

import com.android.volley.Response;

import com.prilalix.common.base.ActivityStack;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class SwingPhoneResponseListener implements Response.Listener<String> {

	final ApplicationSwingSetsInputPhoneActivity activity;

	SwingPhoneResponseListener(ApplicationSwingSetsInputPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		CommonUtils.logMessage("response:" + response);
		DialogUtils.dismissProgress();
		try {
			if (response != null) {
				JSONObject object = new JSONObject(response);
				if (object.has("结果")
						&& "2".equals(object.getString("结果"))) {
					DialogUtils.showAlert(activity, "申请成功",
							"客服工作人员稍后会与您电话联系，请保持电话畅通",
							"确认", "取消",
							new SwingPhoneDialogCallback(this),true);
				} else {
					ActivityStack.getInstance().finishActivity(activity);
				}
			}

		} catch (Exception e) {
			CommonUtils.logMessage("response parse error:" + e);
			Toast.makeText(activity, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

}
