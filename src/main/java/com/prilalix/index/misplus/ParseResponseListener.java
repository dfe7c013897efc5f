/*
 * Raw Volley listener that closes the progress dialog and then parses the response as JSON. An
 * object with "结果" goes to handleResponse, and otherwise its "结果描述" text is shown.
 */
package com.prilalix.index.misplus;

import com.android.volley.Response;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class ParseResponseListener implements Response.Listener {
	final MISPlusConAndSwipeActivity activity;
	
	ParseResponseListener(MISPlusConAndSwipeActivity activity) {
		this.activity = activity;
	}

	public void handleResult(String response) {
		DialogUtils.dismissProgress();
		if(response != null){
			try {
				JSONObject json = new JSONObject(response);                 
				if (json.has("结果")) {
					activity.handleResponse(json);
				}
				else {
					// If "结果描述" is missing, getString throws and the catch below shows "数据异常".
					activity.showMessage(json.getString("结果描述"));
				} 					            				
			} catch (Exception ex) {
				ex.printStackTrace();
				activity.showMessage("数据异常");
			}    			 
		}
	}

	@Override
	public void onResponse(Object response) {
		// The request must deliver a String, or this cast throws ClassCastException.
		handleResult((String)response);
	}
}
