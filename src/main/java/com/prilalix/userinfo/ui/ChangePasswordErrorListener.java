/*
 * Volley error handler for the password-change request: it closes the progress dialog and passes a
 * network-failure message to SettingChangePasswdActivity.showToast, without finishing the
 * activity.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class ChangePasswordErrorListener implements Response.ErrorListener {
    final SettingChangePasswdActivity activity;

    ChangePasswordErrorListener(SettingChangePasswdActivity activity){
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        this.activity.showToast("网络请求失败");
    }

}
