/*
 * Volley success callback that forwards the parsed JSON to the activity only when it has a "结果"
 * key; any other body, including null, is dropped without a message.
 */
package com.prilalix.index.mispro;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class ResultResponseListener implements Response.Listener<String> {
	
	final MISProSwipeCardActivity activity;

	ResultResponseListener(MISProSwipeCardActivity activity) {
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
				} 
			} catch (Exception e) {
				// Parse failures are only printed; the progress dialog was already dismissed
				// above.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResponse(String response) {
		parseResponse(response);
	}
}
