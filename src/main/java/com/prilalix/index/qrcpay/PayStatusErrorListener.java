package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class PayStatusErrorListener implements Response.ErrorListener {

    final QRCodePayActivity2 activity;

    PayStatusErrorListener(QRCodePayActivity2 activity) {
        this.activity = activity;
    }

    /**
     * Only the progress dialog is closed. The polling flag and the screen stay as they were.
     */
    @Override
    public void onErrorResponse(VolleyError pError) {
        DialogUtils.dismissProgress();
    }

}
