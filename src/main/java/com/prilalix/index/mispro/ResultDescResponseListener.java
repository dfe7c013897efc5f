/*
 * Volley success callback like the parsing listener: JSON with a "结果" key goes to the activity,
 * otherwise its "结果描述" text is shown.
 */
package com.prilalix.index.mispro;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class ResultDescResponseListener implements Response.Listener<String> {

	final MISProSwipeCardActivity activity;

	ResultDescResponseListener(MISProSwipeCardActivity activity) {
		this.activity = activity;
	}

	public void parseResponse(String response) {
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
				// Malformed JSON, or a body that lacks both keys, is only printed here; the user
				// sees no message, and the dialog is already closed.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResponse(String response) {
		parseResponse(response);
	}
}
