/*
 * Volley error listener for the transfer request of InputPasswordActivity; whatever the
 * VolleyError, it dismisses the progress dialog and reports the fixed network-failure text via
 * showError.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class InputPasswordTransferErrorListener implements Response.ErrorListener {
    final InputPasswordActivity activity;
    
    InputPasswordTransferErrorListener(InputPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        activity.showError("网络请求失败");
    }
    
}
