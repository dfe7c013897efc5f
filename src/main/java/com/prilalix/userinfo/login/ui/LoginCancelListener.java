/*
 * When a dialog on LoginActivity is cancelled, logs the event and calls cancelAll on the
 * activity's requester.
 */
package com.prilalix.userinfo.login.ui;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class LoginCancelListener implements DialogInterface.OnCancelListener {
    final LoginActivity activity;

    LoginCancelListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        CommonUtils.logMessage("onCancelonCancel");
        activity.requester.cancelAll();

    }
}
