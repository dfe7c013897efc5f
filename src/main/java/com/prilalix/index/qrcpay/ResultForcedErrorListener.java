/*
 * When the forced result request fails, closes the progress dialog and clears the loading flag so
 * polled status replies are handled again. It then shows the network error.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class ResultForcedErrorListener implements Response.ErrorListener {

    final QRCMasterPayResultActivity activity;

    ResultForcedErrorListener(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError pError) {
        DialogUtils.dismissProgress();

        activity.loading = false;
        activity.showNetworkError();
    }

}
