/*
 * Error callback that ignores the failure: no dialog is dismissed and no message is sent.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TransactionSilentErrorListener
    implements Response.ErrorListener {
    final TransactionService service;

    TransactionSilentErrorListener(TransactionService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
    }
}
