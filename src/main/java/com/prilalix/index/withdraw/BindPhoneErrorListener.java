/*
 * Handles a network failure of a VerifyCodeActivity request by closing the shared progress dialog
 * and showing a fixed network-failure toast; the error details are unused.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class BindPhoneErrorListener implements Response.ErrorListener {
    private final VerifyCodeActivity activity;

    BindPhoneErrorListener(VerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        activity.showToast("网络请求失败");
    }
}
