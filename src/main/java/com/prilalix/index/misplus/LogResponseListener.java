package com.prilalix.index.misplus;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;

class LogResponseListener implements Response.Listener<Object> {
	final MISPlusConAndSwipeActivity activity;
	
	LogResponseListener(MISPlusConAndSwipeActivity activity) {
		this.activity = activity;
	}

	public void logResponse(String response) {
		CommonUtils.logMessage("response："+response);
	}

	/**
	 * The cast assumes the request delivers a String. Any other type throws ClassCastException.
	 */
	@Override
	public void onResponse(Object response) {
		logResponse((String)response);
	}
}
