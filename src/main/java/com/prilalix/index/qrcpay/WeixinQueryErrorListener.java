/*
 * Error callback for the WeChat status query. It changes no activity state, so a failed query has
 * no effect.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class WeixinQueryErrorListener implements Response.ErrorListener {

	final QRCodePayActivity2 activity;

	WeixinQueryErrorListener(QRCodePayActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
	}
}
