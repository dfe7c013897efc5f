/*
 * Response listener that only writes the reply text to the app log through CommonUtils.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;

class LogResponseListener implements Response.Listener<String> {
	
	TransactionService service;

	LogResponseListener(TransactionService service) {
		super();
		this.service = service;
	}

	public void handleLogResponse(String response) {
		CommonUtils.logMessage("response：" + response);
	}

	@Override
	public void onResponse(String s) {
		handleLogResponse(s);
	}

}
