package com.prilalix.index.messagecenter;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;

class LogResponseListener implements Response.Listener<String>{

	final MessageCenterActivity activity;

	LogResponseListener(MessageCenterActivity activity) {
		this.activity = activity;
	}
	
	public void logResponse(String response) {
		
		// 不处理，不提示，不让用户认识到
		if (response != null) {
			CommonUtils.logMessage("response:" + response);
		}
	}

	@Override
	public void onResponse(String response) {
		logResponse(response);
	}
	
}
