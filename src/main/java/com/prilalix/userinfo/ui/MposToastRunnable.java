/*
 * Runnable that opens the shared progress dialog on the activity with the stored message text each
 * time it runs.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.common.util.DialogUtils;

class MposToastRunnable implements Runnable {
    final MposBindingActivity activity;
    final String message;

    MposToastRunnable(MposBindingActivity mposbindingactivity, String s) {
      activity = mposbindingactivity;
      message = s;
    }

    @Override
    public void run() {
      DialogUtils.showProgress(activity, message);
    }
}
