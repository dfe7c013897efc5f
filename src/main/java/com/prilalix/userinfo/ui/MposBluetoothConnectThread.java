/*
 * Background thread started by MposBluetoothStateReceiver. It prepares a Looper on itself and runs
 * the activity's scanDevices, reaching the activity through the receiver.
 */
package com.prilalix.userinfo.ui;

import android.os.Looper;

import com.prilalix.common.util.CommonUtils;

class MposBluetoothConnectThread extends Thread {
    final MposBluetoothStateReceiver receiver;

    MposBluetoothConnectThread(MposBluetoothStateReceiver mposbluetoothstatereceiver) {
      receiver = mposbluetoothstatereceiver;
    }

    @Override
    public void run() {
      CommonUtils.logMessage("startConnect********");
      Looper.prepare();
      receiver.activity.scanDevices();
      CommonUtils.logMessage("startConnect########");
    }
}
