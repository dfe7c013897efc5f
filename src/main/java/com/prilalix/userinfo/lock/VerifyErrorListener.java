/*
 * Handles a failed account-password login sent by GestureCloseVerifyActivity.requestVerify. It
 * closes the progress dialog and shows a "network request failed" toast directly, without going
 * through activity.showToast.
 */
package com.prilalix.userinfo.lock;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class VerifyErrorListener implements Response.ErrorListener {
    final GestureCloseVerifyActivity activity;

    VerifyErrorListener(GestureCloseVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        Toast.makeText(activity, "网络请求失败", Toast.LENGTH_SHORT).show();
    }
}
