/*
 * Handles a failed auto-withdraw network request for WithdrawAuToActivity by closing the shared
 * progress dialog and showing a fixed network-failure toast; the VolleyError itself is not
 * inspected.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class AutoWithdrawErrorListener implements Response.ErrorListener {
    private final WithdrawAuToActivity activity;

    AutoWithdrawErrorListener(WithdrawAuToActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        activity.showToast("网络请求失败");
    }
}
