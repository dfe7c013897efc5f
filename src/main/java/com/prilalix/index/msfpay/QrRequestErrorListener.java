/*
 * Error listener for payment-status queries; it does nothing, so a failed query is dropped and
 * QrPollThread's next cycle tries again.
 */
package com.prilalix.index.msfpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class QrRequestErrorListener implements Response.ErrorListener {
	final MSFQRCodePayActivity activity;

	QrRequestErrorListener(MSFQRCodePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}
	
}
