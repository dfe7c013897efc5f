/*
 * Volley success callback for the set-password request. It hides the progress dialog and parses
 * the body as JSON. When field "结果" equals "1", it reports success and closes the activity;
 * otherwise it shows the "结果描述" text.
 */
package com.prilalix.common.ui;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

/**
 * 设置密码时的响应监听器
 * 
 */

class SetPasswordResponseListener implements Response.Listener{
	final GetForgetNewPWDActivity activity;
	
	SetPasswordResponseListener(GetForgetNewPWDActivity forgetNewPWDActivity) {
		this.activity = forgetNewPWDActivity;
	}
	
	
	
	public void handleResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("response：" + response);
		// A null body only dismisses the dialog. A parse failure or a missing description lands in
		// the catch and shows a data-error message.
		if (response != null) {
			try {
				JSONObject jsonDate = new JSONObject(response);
				if (jsonDate.has("结果")
						&& "1".equals(jsonDate.getString("结果"))) {
					activity.showMessage("设置密码成功");
					activity.closeActivity();

				} else {
					activity.showMessage(jsonDate.getString("结果描述"));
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
