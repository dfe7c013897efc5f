/*
 * Handles any failed balance-query request: it calls DialogUtils.dismissProgress, then passes the
 * owning TransactionService one fixed network message through sendErrorWithCode, whatever the
 * VolleyError holds.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class BalanceQueryErrorListener implements Response.ErrorListener {
    final TransactionService service;

    BalanceQueryErrorListener(TransactionService service) {
		this.service = service;
	}

    @Override
    public void onErrorResponse(VolleyError error) {
    	DialogUtils.dismissProgress();
        service.sendErrorWithCode("　网络不给力　");
    }
}
