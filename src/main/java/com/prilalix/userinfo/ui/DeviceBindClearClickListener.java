package com.prilalix.userinfo.ui;

import android.content.DialogInterface;

/**
 * Dialog button that discards the typed text by clearing feeDisplay, then cancels the dialog.
 */
class DeviceBindClearClickListener implements DialogInterface.OnClickListener {
    final DeviceBindActivity activity;

    DeviceBindClearClickListener(DeviceBindActivity deviceBindActivity) {
        this.activity = deviceBindActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.feeDisplay = "";
        dialogInterface.cancel();
    }
}
