/*
 * Reacts to Bluetooth adapter state broadcasts for MposBindingActivity. Once the adapter reports
 * STATE_ON and the activity's scanPermit yields a permit, it shows the scanning view, clears the
 * device list and starts a MposBluetoothConnectThread to scan.
 */
package com.prilalix.userinfo.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MposBluetoothStateReceiver extends BroadcastReceiver {
    final MposBindingActivity activity;
    final BluetoothAdapter adapter;

    MposBluetoothStateReceiver(MposBindingActivity mposbindingactivity, BluetoothAdapter bluetoothadapter) {
      activity = mposbindingactivity;
      adapter = bluetoothadapter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        int state = adapter.getState();
        // tryAcquire returns at once, so a later STATE_ON while no permit is free starts no
        // further scan.
        if (state == BluetoothAdapter.STATE_ON && activity.scanPermit.tryAcquire()) {
          activity.showScanning();
          activity.deviceListLayout.removeAllViews();
          try {
            (new MposBluetoothConnectThread(this)).start();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
}
