/*
 * Bridges a ResultCallback to AddBankCardActivity: onSuccess moves the activity on to its
 * verify-code step through goToVerifyCode, while onFailure is empty, so a failure changes nothing
 * here.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class AddBankCardCallback implements ResultCallback {
    final AddBankCardActivity activity;

    AddBankCardCallback(AddBankCardActivity addBankCardActivity) {
        this.activity = addBankCardActivity;
    }

    @Override
    // com.prilalix.xqd.common.callback.ResultCallback
    public void onSuccess() {
        this.activity.goToVerifyCode();
    }

    @Override // com.prilalix.xqd.common.callback.ResultCallback
    public void onFailure() {
    }
}
