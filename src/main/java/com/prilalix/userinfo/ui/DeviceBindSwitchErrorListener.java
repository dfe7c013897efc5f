/*
 * Error handler for DeviceBindSwitchActivity requests. It only dismisses the progress dialog: no
 * toast is shown and the activity stays open.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class DeviceBindSwitchErrorListener implements Response.ErrorListener {
    final DeviceBindSwitchActivity activity;

    DeviceBindSwitchErrorListener(DeviceBindSwitchActivity deviceBindSwitchActivity) {
        this.activity = deviceBindSwitchActivity;
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        DialogUtils.dismissProgress();
    }
}
