/*
 * Animates the result screen's progress bar while polling is true. It steps retryCount by one
 * every 42 ms and wraps it to 0 at the bar's maximum, which is kept in pollCount.
 */
package com.prilalix.index.qrcpay;

class ProgressLoopRunnable implements Runnable {

    final QRCMasterPayResultActivity activity;

    ProgressLoopRunnable(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setMax(100);
        activity.pollCount = activity.progressBar.getMax();
        while (activity.polling) {
            activity.retryCount++;
            activity.progressBar.setProgress(activity.retryCount);
            try {
                Thread.sleep(42);// 睡眠42毫秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // With a maximum of 100, one sweep takes about 100 × 42 ms = 4.2 s before it restarts
            // from 0.
            if (activity.retryCount >= activity.pollCount) {
                activity.retryCount = 0;
            }
        }
    }

}
