/*
 * Cancel handler for the progress dialog on DeviceBindActivity. It dismisses the dialog, asks the
 * VolleyNetwork to cancel its requests and then finishes the activity, so cancelling the wait also
 * leaves the screen.
 */
package com.prilalix.userinfo.ui;

import android.content.DialogInterface;

import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.DialogUtils;

class DeviceBindCancelListener implements DialogInterface.OnCancelListener {
    final VolleyNetwork network;

    final DeviceBindActivity activity;

    DeviceBindCancelListener(DeviceBindActivity deviceBindActivity, VolleyNetwork volleyNetwork) {
        this.activity = deviceBindActivity;
        this.network = volleyNetwork;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        DialogUtils.dismissProgress();
        this.network.cancelAll();
        this.activity.finish();
    }
}
