/*
 * Error callback for the JD status query. It changes no activity state, so a failed query has no
 * effect.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class JdStatusErrorListener implements Response.ErrorListener {

	final QRCodePayActivity2 activity;

	JdStatusErrorListener(QRCodePayActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
	}
}
