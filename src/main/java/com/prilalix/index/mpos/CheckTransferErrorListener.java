/*
 * Volley error listener for the transfer and repayment check request; it reports any request
 * failure to the service as a network error.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 转账与还款的失败处理
 *
 */
class CheckTransferErrorListener implements Response.ErrorListener {
	
	TransactionService service;

	CheckTransferErrorListener(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		service.sendNetworkOrDataError(true);
	}

}
