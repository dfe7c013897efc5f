/*
 * Reacts to a failed status request on LoginCancelActivity by closing the progress dialog and
 * showing a network failure toast.
 */
package com.prilalix.userinfo.login.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class LoginCancelStatusErrorListener implements Response.ErrorListener {

    final LoginCancelActivity activity;

    LoginCancelStatusErrorListener(LoginCancelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        activity.showToast("网络请求失败");
    }
}
