/*
 * Cancel button handler that cancels and drops the popup dialog, marks bindState as "CANCEL" and
 * disconnects Bluetooth. popupDialog must be non-null when this is clicked, or cancel() throws.
 */
package com.prilalix.userinfo.ui;

import android.view.View;

class MposCancelClickListener implements android.view.View.OnClickListener {
    final MposBindingActivity activity;

    MposCancelClickListener(MposBindingActivity mposbindingactivity) {
      activity = mposbindingactivity;
    }

    @Override
    public void onClick(View view) {
      activity.popupDialog.cancel();
      activity.popupDialog = null;
      activity.bindState = "CANCEL";
      activity.disconnectBluetooth();
    }
}
