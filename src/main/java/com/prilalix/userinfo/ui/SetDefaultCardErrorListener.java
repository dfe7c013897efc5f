/*
 * Volley error handler for setting the default bank card: it closes the progress dialog and passes
 * a network-failure message to showToast, without finishing the screen.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class SetDefaultCardErrorListener implements Response.ErrorListener {
    final SetBankCardActivity activity;

    SetDefaultCardErrorListener(SetBankCardActivity activity){
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        activity.showToast("网络请求失败");
    }
}
