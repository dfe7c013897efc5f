/*
 * Runs MposBindingActivity's UI updates on the given looper by message code, dismissing progress
 * first for every message. Codes 1 to 3 refresh or empty the device list, 4 closes a dialog, 11
 * and -1 finish a bind as success or failure, and 10000 shows a failed bind result.
 */
package com.prilalix.userinfo.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

class MposMessageHandler extends Handler {
    final MposBindingActivity activity;

    MposMessageHandler(MposBindingActivity mposbindingactivity, Looper looper) {
      super(looper);
      activity = mposbindingactivity;
    }

    @Override
    public void handleMessage(Message msg) {
      DialogUtils.dismissProgress();
      switch (msg.what) {
        case 10000:
          activity.showBindResult(false, activity.snNumber);
          break;
        // Code -1 carries the error text in obj. An empty string is replaced with a data-failure
        // text, and the error dialog is shown only when obj is not null.
        case -1:
          String respMsg = "  设备绑定失败     按确认退出   ";
          if (msg.obj != null){
            respMsg = (String) msg.obj;
            if ("".equals(respMsg)) {
              respMsg = "数据获取失败";
            }
            activity.showErrorDialog(respMsg);
          }
          CommonUtils.logMessage("设备绑定失败     按确认退出");
          // The failure reaches the btDevice display only while a confirmation is pending.
          // Clearing the flag first keeps a repeated message from sending it twice.
          if (activity.bindConfirmPending) {
            activity.bindConfirmPending = false;
            activity.bindState = "FAIL";
            MposBindingActivity.btDevice.display(1, 4, null, null, respMsg);
          }
          break;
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
        case 3:
          activity.refreshButton.setVisibility(View.VISIBLE);
          activity.showNoDeviceFound();
          activity.statusText.setText("蓝牙打开失败");
          break;
        case 4:
          activity.dismissDialog();
          break;

        case 11:
          // resultOk is set even without a pending confirmation; the success result and the device
          // message happen only once per pending flag.
          activity.resultOk = true;
          if (activity.bindConfirmPending) {
            activity.bindConfirmPending = false;
            activity.showBindResult(true, activity.snNumber);
            MposBindingActivity.btDevice.display(1, 4, null, null, "绑定成功，请回到手机继续操作！");
          }
          break;
      }
    }
}
