/*
 * Error listener for log requests whose handler does nothing, so a failed log request has no
 * visible effect.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LogErrorListener implements Response.ErrorListener {
	
	TransactionService service;

	LogErrorListener(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

}
