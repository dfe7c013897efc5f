/*
 * Logs the cancel and cancels all requests on the amount screen's request helper, with the same
 * behaviour as MoneyCancelListener.
 */
package com.prilalix.index.helppay;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class MoneyDialogCancelListener implements DialogInterface.OnCancelListener {
    final HelpRepayMoneyActivity activity;
    
    MoneyDialogCancelListener (HelpRepayMoneyActivity mActivity) {
        this.activity = mActivity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        CommonUtils.logMessage("onCancelonCancel");
        activity.request.cancelAll();
    }
}
