/*
 * Handles a failed delete-gesture request sent by GestureCloseVerifyActivity: it closes the
 * progress dialog and shows a "network request failed" toast.
 */
package com.prilalix.userinfo.lock;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class DeleteErrorListener implements Response.ErrorListener {
    final GestureCloseVerifyActivity activity;

    DeleteErrorListener(GestureCloseVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // This closes the spinner that requestDeleteGesture opened.
        DialogUtils.dismissProgress();
        activity.showToast("网络请求失败");
    }
}
