/*
 * Error handler for DeviceBindAddActivity that leaves the activity running. It dismisses the
 * progress dialog and shows a request-failure toast, and it neither cancels other requests nor
 * finishes.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class DeviceBindAddNetErrorListener implements Response.ErrorListener {
    final DeviceBindAddActivity activity;

    DeviceBindAddNetErrorListener(DeviceBindAddActivity deviceBindAddActivity) {
        this.activity = deviceBindAddActivity;
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        DialogUtils.dismissProgress();
        this.activity.showToast("网络请求失败");
    }
}
