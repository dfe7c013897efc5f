/*
 * Volley error listener for the transfer request; it reports any failure to the service as a
 * network error (true).
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 转账失败
 *
 */
class TransferErrorListener implements Response.ErrorListener {
	
	TransactionService service;

	TransferErrorListener(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		service.sendNetworkOrDataError(true);
	}

}
