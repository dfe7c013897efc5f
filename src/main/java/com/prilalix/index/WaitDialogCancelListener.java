/*
 * When the wait dialog is cancelled, this logs the event and calls cancelAll on the fragment's
 * netClient, the same client used by the guide and pay dialogs.
 */
package com.prilalix.index;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class WaitDialogCancelListener implements DialogInterface.OnCancelListener {
    final HomeFragment fragment;

    WaitDialogCancelListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        CommonUtils.logMessage("onCancelonCancel");
        fragment.netClient.cancelAll();
    }
}
