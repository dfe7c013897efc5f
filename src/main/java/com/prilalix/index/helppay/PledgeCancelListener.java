/*
 * Logs the cancel and cancels all requests on the result screen's VolleyNetwork field, which
 * requestPledgeDetails sets before it shows the dialog.
 */
package com.prilalix.index.helppay;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class PledgeCancelListener implements DialogInterface.OnCancelListener {
    final RepayResultActivity activity;
    
    PledgeCancelListener (RepayResultActivity mActivity) {
        this.activity = mActivity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        CommonUtils.logMessage("onCancelonCancel");
        activity.loadingDialog.cancelAll();
    }
}
