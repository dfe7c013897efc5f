/*
 * Click handler for a device row on MposBindingActivity. It logs and uploads the chosen device's
 * second and third values together with userCode and the phone's device ID. It then resets the
 * bind flow and connects to the device named by the third value.
 */
package com.prilalix.userinfo.ui;

import android.view.View;

import com.prilalix.common.log.LogUploader;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.xqd.common.bean.ResponseInfo;

class MposBindClickListener implements android.view.View.OnClickListener {
    final MposBindingActivity activity;
    final View view;

    MposBindClickListener(MposBindingActivity mposbindingactivity, View view1) {
      activity = mposbindingactivity;
      view = view1;
    }

    @Override
    public void onClick(View view1) {
      ResponseInfo responseinfo = (ResponseInfo) view.getTag();
      CommonUtils.logMessage((new StringBuilder()).append("点击事件")
              .append(responseinfo.getValue3()).toString());
      LogUploader.recordLog((new StringBuilder()).append("点击绑定|")
              .append(responseinfo.getValue2()).append("|")
              .append(responseinfo.getValue3()).toString(), activity.userCode,
              CommonUtils.getDeviceId(activity.getContext()));
      // Drops any current connection and clears bindConfirmPending and bindState before the
      // confirm dialog opens, so the new attempt starts from a clean state.
      activity.disconnectBluetooth();
      activity.bindConfirmPending = false;
      activity.bindState = "none";
      activity.showBindConfirmDialog();
      activity.connectDevice(responseinfo.getValue3());
    }
}
