/*
 * Volley success callback for code verification. When "结果" is "1", it opens
 * GetForgetNewPWDActivity with the entered code and phone as extras and finishes the current
 * screen. Otherwise it shows the server's description, or a data-error message if parsing fails.
 */
package com.prilalix.common.ui;

import android.content.Intent;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

/**
 * 校验验证码时的响应监听器
 *
 */
class VerifyCodeResponseListener implements Response.Listener{
	
	final GetForgetPWDActivity activity;

	VerifyCodeResponseListener(GetForgetPWDActivity forgetPWDActivity) {
		this.activity = forgetPWDActivity;
	}

	public void handleResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("response：" + response);
		if (response != null) {
			try {
				JSONObject jsonDate = new JSONObject(response);
				if (jsonDate.has("结果")
						&& "1".equals(jsonDate.getString("结果"))) {
					Intent intent = new Intent(activity,
							GetForgetNewPWDActivity.class);
					// The extras use the keys "verificationCode" and "phone" and are read from the
					// edits before this screen finishes. The activity's SMS listeners are released
					// before the new screen starts.
					intent.putExtra("verificationCode", activity.verificationCodeEdit
							.getText().toString());
					intent.putExtra("phone", activity.phoneEdit.getText()
							.toString());
					activity.unregisterSmsListeners();
					activity.startActivity(intent);
					activity.finish();

				} else {
					activity.showMessage(jsonDate
							.getString("结果描述"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				activity.showMessage("数据异常");
			}

		}
		
	}

	@Override
	public void onResponse(Object arg0) {
		handleResponse((String) arg0);
		
	}

}
