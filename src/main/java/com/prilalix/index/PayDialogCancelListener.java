/*
 * When the pay dialog is cancelled, this logs the event and calls cancelAll on the fragment's
 * netClient, the same client used by the guide and wait dialogs.
 */
package com.prilalix.index;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class PayDialogCancelListener implements DialogInterface.OnCancelListener {
    final HomeFragment fragment;

    PayDialogCancelListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        CommonUtils.logMessage("onCancelonCancel");
        fragment.netClient.cancelAll();
    }
}
