/*
 * Reacts to a failed account transfer login request by closing the shared progress dialog and
 * showing a network failure toast on the account transfer activity.
 */
package com.prilalix.userinfo.login.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class AccountTransferLoginErrorListener implements Response.ErrorListener {
    final AccountTransferActivity activity;

    AccountTransferLoginErrorListener(AccountTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        activity.showToast("网络请求失败");
    }
}
