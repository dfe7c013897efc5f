/*
 * Volley error listener for the consume request; it sends the service the padded "poor network"
 * text to display.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 消费前校验的回调函数
 *
 */
class ConsumeErrorListener implements Response.ErrorListener {
	
	TransactionService service;

	ConsumeErrorListener(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		service.sendMessageText("　网络不给力　");
	}

}
