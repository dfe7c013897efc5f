/*
 * Runs MISPlusBindingActivity's UI updates on the looper it is given, switching on the message
 * code. Every message first dismisses the progress dialog.
 */
package com.prilalix.userinfo.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

class MisPlusMessageHandler extends Handler {
    final MISPlusBindingActivity activity;

    MisPlusMessageHandler(MISPlusBindingActivity meminfoactivity, Looper looper) {
      super(looper);
      activity = meminfoactivity;
    }

    @Override
    public void handleMessage(Message msg) {
      DialogUtils.dismissProgress();
      switch (msg.what) {
        // Code 1 rebuilds the device list and shows it. If the rebuilt layout has no children, it
        // falls back to the no-device view.
        case 1:
          activity.refreshButton.setVisibility(View.VISIBLE);
          activity.refreshDeviceList();
          activity.showDevicesFound();
          if (activity.deviceListLayout.getChildCount() == 0) {
            activity.showNoDeviceFound();
          }
          break;
        case 2:
          activity.refreshButton.setVisibility(View.VISIBLE);
          activity.showNoDeviceFound();
          break;
        // Code 3 works like code 2 but also sets the status text to a Bluetooth-open failure
        // message.
        case 3:
          activity.refreshButton.setVisibility(View.VISIBLE);
          activity.showNoDeviceFound();
          activity.statusText.setText("蓝牙打开失败");
          break;
        case 11:
          CommonUtils.logMessage("BINDING_OK");
          activity.showBindCheckDialog(activity.unusedText);
          break;
        // Code 10000 reports a failed bind for the current deviceNo; any other code only dismisses
        // progress.
        case 10000:
          activity.processBindErrorResp(false, activity.deviceNo);
          break;
      }
    }
}
