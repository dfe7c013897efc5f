/*
 * Handles a failed merchant-info request: the progress dialog is dismissed first, then a fixed
 * network-failure message is shown on the amount screen.
 */
package com.prilalix.index.helppay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class MerchantInfoErrorListener implements Response.ErrorListener {
    final HelpRepayMoneyActivity activity;
    
    MerchantInfoErrorListener (HelpRepayMoneyActivity mActivity) {
        this.activity = mActivity;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        activity.showMessage("网络请求失败");
    }
}
