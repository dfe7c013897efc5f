/*
 * Thread that prepares a Looper on itself and then runs the activity's scanDevices, like
 * MposBluetoothConnectThread but holding the activity directly.
 */
package com.prilalix.userinfo.ui;

import android.os.Looper;

import com.prilalix.common.util.CommonUtils;

class MposConnectThread extends Thread {
    final MposBindingActivity activity;

    MposConnectThread(MposBindingActivity mposbindingactivity) {
      activity = mposbindingactivity;
    }

    @Override
    public void run() {
      CommonUtils.logMessage("startConnect********");
      Looper.prepare();
      activity.scanDevices();
      CommonUtils.logMessage("startConnect########");
    }
}
