/*
 * Volley string listener that only writes each response to the log. It parses nothing and changes
 * no screen state.
 */
package com.prilalix.index.misplus;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;

class LogResponseListener implements Response.Listener<String> {
	final MISPlusConAndSwipeActivity activity;
	
	LogResponseListener(MISPlusConAndSwipeActivity activity) {
		this.activity = activity;
	}

	public void logResponse(String response) {
		CommonUtils.logMessage("response："+response);
	}

	@Override
	public void onResponse(String response) {
		logResponse(response);
	}
}
