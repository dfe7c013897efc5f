/*
 * When a dialog on LoginCancelActivity is cancelled, logs the event and calls cancelAll on the
 * activity's requester.
 */
package com.prilalix.userinfo.login.ui;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class LoginCancelDialogListener implements DialogInterface.OnCancelListener {

    final LoginCancelActivity activity;

    LoginCancelDialogListener(LoginCancelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        CommonUtils.logMessage("onCancelonCancel");
        activity.requester.cancelAll();

    }
}
