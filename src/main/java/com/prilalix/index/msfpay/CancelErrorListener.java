package com.prilalix.index.msfpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class CancelErrorListener implements Response.ErrorListener {
	final MSFQRCodePayActivity activity;

	CancelErrorListener(MSFQRCodePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Polling is not restarted, so active stays false.
		DialogUtils.dismissProgress();
	}
	
}
