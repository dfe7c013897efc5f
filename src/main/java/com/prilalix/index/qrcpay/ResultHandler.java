/*
 * Applies network-state changes to the result screen on the looper given at construction. Code -2
 * stores a fixed "network unavailable" text and shows the fail state. Code -1 shows the error and
 * the error layout, and code 1 hides that layout.
 */
package com.prilalix.index.qrcpay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

class ResultHandler extends Handler {

    final QRCMasterPayResultActivity activity;

    ResultHandler(QRCMasterPayResultActivity activity, Looper theLooper) {
        super(theLooper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -2:
                activity.errorMessage = "网络连接不可用，请稍后重试";
                activity.showFailState();
                break;
            case -1:
                activity.showNetworkError();
                // ResultPollThread sends -1 or 1 on each pass, so the error layout follows the
                // latest network check.
                activity.netErrorLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                activity.netErrorLayout.setVisibility(View.GONE);
                break;
        }
    }
}
