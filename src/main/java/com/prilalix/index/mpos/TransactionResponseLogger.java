/*
 * Success callback that only logs the raw response; it dismisses no dialog and changes no service
 * state.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;

class TransactionResponseLogger
    implements Response.Listener {

    final TransactionService service;

    TransactionResponseLogger(TransactionService service) {
        this.service = service;
    }

    public void logResponse(String response) {
        CommonUtils.logMessage((new StringBuilder("response：")).append(response).toString());
    }

    @Override
    public void onResponse(Object response) {
        // Cast to String, as in the other listeners.
        logResponse((String) response);
    }

}
