/*
 * When a request from the result screen fails, closes the progress dialog and shows the network
 * error. It does not change loading or restart any thread.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class ResultFailListener implements Response.ErrorListener {

    final QRCMasterPayResultActivity activity;

    ResultFailListener(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError pError) {
        DialogUtils.dismissProgress();

        activity.showNetworkError();
    }

}
