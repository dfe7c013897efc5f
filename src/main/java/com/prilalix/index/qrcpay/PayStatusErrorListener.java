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
     * The order stays open: the error is shown and polling resumes, as when there is no network.
     */
    @Override
    public void onErrorResponse(VolleyError pError) {
        DialogUtils.dismissProgress();
        activity.polling = true;
        activity.errorMessage = "网络请求失败";
        activity.payHandler.sendEmptyMessage(1);
        activity.startPayLoading();
    }

}
