/*
 * Error callback for a TransactionService request: dismisses the progress dialog and sends the
 * service the generic network-failure text.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class TransactionNetworkErrorListener implements Response.ErrorListener {
    final TransactionService service;

    TransactionNetworkErrorListener(TransactionService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        service.sendMessageText("　网络不给力　");
    }
}
