/*
 * A result callback that calls closeResult on the result activity after success. It leaves
 * everything unchanged on failure.
 */
package com.prilalix.index.qrcpay;

import com.prilalix.xqd.common.callback.ResultCallback;

class ResultRefreshCallback implements ResultCallback {

    final QRCMasterPayResultActivity activity;

    ResultRefreshCallback(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.closeResult();
    }

    @Override
    public void onFailure() {

    }

}
