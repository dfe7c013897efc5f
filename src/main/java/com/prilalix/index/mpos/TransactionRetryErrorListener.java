/*
 * Error callback that passes every failure on to the service's sendNetworkOrDataError with true.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TransactionRetryErrorListener
    implements Response.ErrorListener {
    final TransactionService service;

    TransactionRetryErrorListener(TransactionService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        service.sendNetworkOrDataError(true);
    }
}
