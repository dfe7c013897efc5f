/*
 * Logs the cancel and asks the add-card activity's network task to cancel all its requests when
 * the user cancels a dialog that uses this listener.
 */
package com.prilalix.index.helppay;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class BankCancelListener implements DialogInterface.OnCancelListener {
    final HelpRepayAddBankCardActivity activity;
    
    BankCancelListener (HelpRepayAddBankCardActivity mActivity) {
        this.activity = mActivity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        CommonUtils.logMessage("onCancelonCancel");
        activity.netTask.cancelAll();
    }
}
