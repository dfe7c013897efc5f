/*
 * A background loop that first waits 3 seconds. Then, while polling is true, it asks the activity
 * to query the pay status every 3 seconds, or posts code 1 to the pay handler when there is no
 * network.
 */
package com.prilalix.index.qrcpay;

import com.prilalix.common.util.CommonUtils;

class PayStatusPollThread extends Thread {

    final QRCodePayActivity2 activity;

    PayStatusPollThread(QRCodePayActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000);

            while (activity.polling) {
                if (CommonUtils.isNetworkConnected(activity)) {
                    activity.queryPayStatus();
                } else {
                    activity.payHandler.sendEmptyMessage(1);
                }
                Thread.sleep(3000);// 睡眠3秒
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
