/*
 * Reacts to a failed status request on LoginActivity by closing the progress dialog and showing a
 * network failure toast.
 */
package com.prilalix.userinfo.login.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class LoginStatusErrorListener implements Response.ErrorListener {
    final LoginActivity activity;

    LoginStatusErrorListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        activity.showToast("网络请求失败");
    }

}
