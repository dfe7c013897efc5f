/*
 * Error listener for the update check whose handler is empty, so a failed check has no visible
 * effect.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class UpdateErrorListener implements Response.ErrorListener {
	
	TransactionService service;

	UpdateErrorListener(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

}
