/*
 * Closes WithdrawActivity however the dialog is answered, since both outcomes call finish().
 */
package com.prilalix.index.withdraw;

import com.prilalix.xqd.common.callback.ResultCallback;

class WithdrawFinishDialogCallback implements ResultCallback {
    private final WithdrawActivity activity;

    WithdrawFinishDialogCallback(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.finish();
    }

    @Override
    public void onFailure() {
        activity.finish();
    }
}
