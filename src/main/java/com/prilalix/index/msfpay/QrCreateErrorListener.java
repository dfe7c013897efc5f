/*
 * Handles a failed QR-creation request: after DialogUtils.dismissProgress it sets a fixed
 * errorMessage, clears qrReady so a tap on the image retries, and sends message 3 for the error
 * image.
 */
package com.prilalix.index.msfpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class QrCreateErrorListener implements Response.ErrorListener {
	final MSFQRCodePayActivity activity;

	QrCreateErrorListener(MSFQRCodePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
    	DialogUtils.dismissProgress();
		
		activity.errorMessage = "数据异常！";
		activity.qrReady = false;
		activity.uiHandler.sendEmptyMessage(3);
	}
	
}
