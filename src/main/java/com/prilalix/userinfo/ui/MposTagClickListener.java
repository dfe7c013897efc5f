/*
 * Row click handler that reads the ResponseInfo tag of the clicked view and drops any current
 * Bluetooth link. It then resets bindConfirmPending and bindState, opens the confirm dialog and
 * connects to the device named by the tag's third value.
 */
package com.prilalix.userinfo.ui;

import android.view.View;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.xqd.common.bean.ResponseInfo;

class MposTagClickListener implements android.view.View.OnClickListener {
    final MposBindingActivity activity;

    MposTagClickListener(MposBindingActivity mposbindingactivity) {
      activity = mposbindingactivity;
    }

    @Override
    public void onClick(View view) {
      ResponseInfo responseinfo = (ResponseInfo) view.getTag();
      CommonUtils.logMessage((new StringBuilder()).append("点击事件")
              .append(responseinfo.getValue3()).toString());
      activity.disconnectBluetooth();
      activity.bindConfirmPending = false;
      activity.bindState = "none";
      activity.showBindConfirmDialog();
      activity.connectDevice(responseinfo.getValue3());
    }
}
