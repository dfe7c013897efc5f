/*
 * Handles a failed add-card request: the progress dialog is dismissed first, then a fixed
 * network-failure message is shown on the add-card activity.
 */
package com.prilalix.index.helppay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class BankErrorListener implements Response.ErrorListener {
    final HelpRepayAddBankCardActivity activity;
    
    BankErrorListener (HelpRepayAddBankCardActivity mActivity) {
        this.activity = mActivity;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        activity.showMessage("网络请求失败");
    }
}
