/*
 * Handles a network failure of a WithdrawActivity request by closing the progress dialog and
 * showing a fixed network-failure toast, ignoring the error details.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class WithdrawInfoErrorListener implements Response.ErrorListener {
    private final WithdrawActivity activity;

    WithdrawInfoErrorListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        activity.showToast("网络请求失败");
    }
}
