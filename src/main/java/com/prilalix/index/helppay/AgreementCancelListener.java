/*
 * Logs the cancel and asks the agreement activity's network helper to cancel all its requests when
 * the user cancels a dialog that uses this listener.
 */
package com.prilalix.index.helppay;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class AgreementCancelListener implements DialogInterface.OnCancelListener {
    final HelpRepayAgreementActivity activity;
    
    AgreementCancelListener (HelpRepayAgreementActivity mActivity) {
        this.activity = mActivity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        CommonUtils.logMessage("onCancelonCancel");
        activity.netHelper.cancelAll();
    }
}
