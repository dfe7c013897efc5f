/*
 * A result callback that finishes the master-pay activity on success and does nothing on failure,
 * which leaves that screen open.
 */
package com.prilalix.index.qrcpay;

import com.prilalix.xqd.common.callback.ResultCallback;

class MasterPayCallback implements ResultCallback {

    final QRCMasterPayActivity activity;

    MasterPayCallback(QRCMasterPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.finish();
    }

    @Override
    public void onFailure() {

    }

}
