/*
 * Cancel handler for the progress dialog on DeviceBindSwitchActivity. It asks the VolleyNetwork to
 * cancel its requests and dismisses the dialog. Unlike the other two cancel handlers here, it
 * leaves the activity open.
 */
package com.prilalix.userinfo.ui;

import android.content.DialogInterface;

import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.DialogUtils;

class DeviceBindSwitchCancelListener implements DialogInterface.OnCancelListener {
    final VolleyNetwork network;

    final DeviceBindSwitchActivity activity;

    DeviceBindSwitchCancelListener(DeviceBindSwitchActivity deviceBindSwitchActivity, VolleyNetwork volleyNetwork) {
        this.activity = deviceBindSwitchActivity;
        this.network = volleyNetwork;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        this.network.cancelAll();
        DialogUtils.dismissProgress();
    }
}
