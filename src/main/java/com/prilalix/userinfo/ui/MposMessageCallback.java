/*
 * Bridge from the Bluetooth library's MessageCallback to the activity: each message is passed
 * unchanged to handleBluetoothMessage.
 */
package com.prilalix.userinfo.ui;

import android.os.Message;

import com.prilalix.bluetooth.MessageCallback;

class MposMessageCallback implements MessageCallback {
    final MposBindingActivity activity;

    MposMessageCallback(MposBindingActivity mposbindingactivity) {
      activity = mposbindingactivity;
    }

    @Override
    public void onMessage(Message message) {
      activity.handleBluetoothMessage(message);
    }
}
