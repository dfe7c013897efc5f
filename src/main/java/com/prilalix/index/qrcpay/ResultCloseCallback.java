/*
 * A result callback that revokes the order on the result activity after success. It ignores
 * failure.
 */
package com.prilalix.index.qrcpay;

import com.prilalix.xqd.common.callback.ResultCallback;

class ResultCloseCallback implements ResultCallback {

    final QRCMasterPayResultActivity activity;

    ResultCloseCallback(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.revokeOrder();
    }

    @Override
    public void onFailure() {

    }

}
