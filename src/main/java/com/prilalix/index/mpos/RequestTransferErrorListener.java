/*
 * Volley error listener for the transfer request; it sends the service the padded "poor network"
 * text rather than a network-error flag.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 转账前校验的回调函数
 *
 */
class RequestTransferErrorListener implements Response.ErrorListener {
	
	TransactionService service;

	RequestTransferErrorListener(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		service.sendMessageText("　网络不给力　");
	}

}
