/*
 * Volley success callback that parses the body as JSON and passes it to the activity when it has a
 * "结果" key; otherwise it shows the server's "结果描述" text.
 */
package com.prilalix.index.mispro;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class ParsingResponseListener implements Response.Listener<String> {
	
	final MISProSwipeCardActivity activity;

	ParsingResponseListener(MISProSwipeCardActivity activity) {
		this.activity = activity;
	}

	public void parseResponse(String response) {
		// The dialog is dismissed before parsing so it closes even when the body is null or
		// malformed, or when both keys are missing.
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("response："+response);
		
		JSONObject jsonObj;
		if (response != null) {
			try {
				jsonObj = new JSONObject(response);
				if (jsonObj.has("结果")) {
					activity.handleServerResponse(jsonObj);
				} else {
					activity.showMessage(jsonObj.getString("结果描述"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.showMessage("数据异常");
			}
		}
	}

	@Override
	public void onResponse(String response) {
		parseResponse(response);
	}
}
