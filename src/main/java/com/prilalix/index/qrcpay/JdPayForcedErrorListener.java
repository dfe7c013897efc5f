/*
 * When the forced JD pay-result request fails, closes the progress dialog and clears the
 * activity's loading flag. This lets the polling listeners handle status replies again. It then
 * shows the network error.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class JdPayForcedErrorListener implements Response.ErrorListener {

    final QRCMasterPayResultActivity activity;

    JdPayForcedErrorListener(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError pError) {
        DialogUtils.dismissProgress();

        activity.loading = false;
        activity.showNetworkError();
    }

}
