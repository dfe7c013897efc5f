/*
 * Cancel handler for a dialog on DeviceBindAddActivity. Cancelling finishes the activity, asks the
 * shared VolleyNetwork to cancel its requests and then dismisses the progress dialog.
 */
package com.prilalix.userinfo.ui;

import android.content.DialogInterface;

import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.DialogUtils;

class DeviceBindAddCancelListener implements DialogInterface.OnCancelListener {
    final VolleyNetwork network;

    final DeviceBindAddActivity activity;

    DeviceBindAddCancelListener(DeviceBindAddActivity deviceBindAddActivity, VolleyNetwork volleyNetwork) {
        this.activity = deviceBindAddActivity;
        this.network = volleyNetwork;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
        this.network.cancelAll();
        DialogUtils.dismissProgress();
    }
}
