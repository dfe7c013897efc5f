/*
 * Handles a network failure of a VerifyCodeActivity request by closing the progress dialog and
 * showing a fixed network-failure toast, without reading the error.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class VerifyCodeErrorListener implements Response.ErrorListener {
    private final VerifyCodeActivity activity;

    VerifyCodeErrorListener(VerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        activity.showToast("网络请求失败");
    }
}
