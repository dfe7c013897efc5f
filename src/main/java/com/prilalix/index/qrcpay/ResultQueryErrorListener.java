/*
 * When the result query request fails, shows the network error on the result activity and then
 * restarts its loading thread.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ResultQueryErrorListener implements Response.ErrorListener {

    final QRCMasterPayResultActivity activity;

    ResultQueryErrorListener(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError pError) {
        activity.showNetworkError();
        activity.startLoadingThread();
    }

}
