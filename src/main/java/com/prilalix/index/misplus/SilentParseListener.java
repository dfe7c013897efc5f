/*
 * Raw Volley listener that closes the progress dialog and passes any JSON response containing "结果"
 * to handleResponse. Anything else, parse errors included, produces no message for the user.
 */
package com.prilalix.index.misplus;

import com.android.volley.Response;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class SilentParseListener implements Response.Listener {
	final MISPlusConAndSwipeActivity activity;
	
	SilentParseListener(MISPlusConAndSwipeActivity activity) {
		this.activity = activity;
	}

	public void handleSilentResult(String response) {
		DialogUtils.dismissProgress();
		if(response != null){
			try {
				JSONObject json = new JSONObject(response);                 
				if (json.has("结果")) {
					activity.handleResponse(json);
				} 					            				
			} catch (Exception ex) {
				// Parse failures are only printed, with no message for the user.
				ex.printStackTrace();
			}    			 
		}
	}

	@Override
	public void onResponse(Object response) {
		handleSilentResult((String)response);
	}
}
