/*
 * Runs when the user cancels the progress dialog shown by requestDeleteGesture. It calls cancelAll
 * on the Volley instance that method stored in request before showing the dialog.
 */
package com.prilalix.userinfo.lock;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final GestureCloseVerifyActivity activity;

    DialogCancelListener(GestureCloseVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        CommonUtils.logMessage("onCancelonCancel");
        activity.request.cancelAll();
    }
}
