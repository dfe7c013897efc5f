/*
 * Confirmation callback that, on success, submits the bank card number it was built with to
 * AddBankCardActivity.submitRealTimeCheck with a null second argument; declining does nothing.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class CompanyCardConfirmCallback implements ResultCallback {
    final AddBankCardActivity activity;
    final String bankCardNumber;

    CompanyCardConfirmCallback(AddBankCardActivity activity, String bankCardNumber){
        this.activity = activity;
        this.bankCardNumber = bankCardNumber;
    }

    @Override
    public void onSuccess() {
        this.activity.submitRealTimeCheck(this.bankCardNumber, null);
    }

    @Override
    public void onFailure() {

    }

}
