/*
 * Error listener for the signature upload whose handler does nothing, so a failed upload shows no
 * message.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 签名失败处理
 *
 */
class SignErrorListener implements Response.ErrorListener {
	
	TransactionService service;

	SignErrorListener(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

}
