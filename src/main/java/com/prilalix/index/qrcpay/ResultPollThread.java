/*
 * Polls the result status every 3 seconds after a first 3-second wait, for as long as the
 * activity's active flag is true.
 */
package com.prilalix.index.qrcpay;

import com.prilalix.common.util.CommonUtils;

class ResultPollThread extends Thread {

    final QRCMasterPayResultActivity activity;

    ResultPollThread(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000);
            while (activity.active) {
                if (CommonUtils.isNetworkConnected(activity)) {
                    // Code 1 hides the network error layout before each query. Without a
                    // connection, code -1 shows that layout and no query is sent.
                    activity.uiHandler.sendEmptyMessage(1);
                    activity.queryStatus();
                } else {
                    activity.uiHandler.sendEmptyMessage(-1);
                }

                Thread.sleep(3000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
