/*
 * Error handler that only dismisses the progress dialog on DeviceBindActivity. It shows no toast
 * and does not finish, so the screen stays as it was before the request.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class DeviceBindSilentErrorListener implements Response.ErrorListener {
    final DeviceBindActivity activity;

    DeviceBindSilentErrorListener(DeviceBindActivity deviceBindActivity) {
        this.activity = deviceBindActivity;
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        DialogUtils.dismissProgress();
    }
}
