/*
 * Ignores a failed result-status request: no error is shown and no activity state changes.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ResultStatusErrorListener implements Response.ErrorListener {

    final QRCMasterPayResultActivity activity;

    ResultStatusErrorListener(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError pError) {

    }

}
