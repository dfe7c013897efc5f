/*
 * Ignores a failed JD pay-status request: no error is shown and no activity state changes.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class JdPayStatusErrorListener implements Response.ErrorListener {

    final QRCMasterPayResultActivity activity;

    JdPayStatusErrorListener(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError pError) {

    }

}
