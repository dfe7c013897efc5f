/*
 * Accepting the dialog sends the user to add a bank card; declining finishes WithdrawActivity.
 */
package com.prilalix.index.withdraw;

import com.prilalix.xqd.common.callback.ResultCallback;

class WithdrawDialogCallback implements ResultCallback {
    private final WithdrawActivity activity;

    WithdrawDialogCallback(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.goToAddBankCard();
    }

    @Override
    public void onFailure() {
        activity.finish();
    }
}
