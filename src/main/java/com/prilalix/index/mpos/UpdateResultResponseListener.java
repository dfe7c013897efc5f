/*
 * Volley success listener for the update-result request that only logs the body through
 * CommonUtils.logMessage; nothing is parsed and the activity is never touched.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;

/**
 * 请求响应监听，仅记录日志
 */
class UpdateResultResponseListener implements Response.Listener<String> {
	final MposUpdateConnectActivity activity;

	UpdateResultResponseListener(MposUpdateConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		logResponse(response);
	}

    public void logResponse(String logStr){
    	CommonUtils.logMessage("onResponse = " + logStr);
    }
}
