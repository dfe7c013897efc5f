/*
 * Handles a failed cancel request: it calls DialogUtils.dismissProgress, sets errorMessage, and
 * sends uiHandler message 1, which shows that text through showMessage.
 */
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
		// The order stays open: the error is shown and polling resumes.
		DialogUtils.dismissProgress();
		activity.active=true;
		activity.errorMessage="网络请求失败";
		activity.uiHandler.sendEmptyMessage(1);
		activity.startPolling();
	}
	
}
