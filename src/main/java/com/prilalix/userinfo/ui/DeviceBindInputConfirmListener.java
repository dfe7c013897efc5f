/*
 * OK button of a text-input dialog on DeviceBindActivity. It copies the EditText text into
 * feeDisplay, asks the activity to unbind the device at the stored row position, then cancels the
 * dialog.
 */
package com.prilalix.userinfo.ui;

import android.content.DialogInterface;
import android.widget.EditText;

class DeviceBindInputConfirmListener implements DialogInterface.OnClickListener {
    /**
     * List row fixed when the dialog was built. The int that onClick receives is the pressed
     * button, not the row, so the row has to be captured here.
     */
    final int position;

    final EditText input;

    final DeviceBindActivity activity;

    DeviceBindInputConfirmListener(DeviceBindActivity deviceBindActivity, EditText editText, int i) {
        this.activity = deviceBindActivity;
        this.input = editText;
        this.position = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // Set first, so feeDisplay already holds the new text when unbindDevice runs.
        this.activity.feeDisplay = this.input.getText().toString();
        this.activity.unbindDevice(this.position);
        dialogInterface.cancel();
    }
}
