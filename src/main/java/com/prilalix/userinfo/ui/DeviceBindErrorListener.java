/*
 * Error handler for DeviceBindActivity that abandons the screen. It dismisses progress, asks the
 * VolleyNetwork to cancel its requests, finishes the activity and shows a request-failure toast.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.DialogUtils;

class DeviceBindErrorListener implements Response.ErrorListener {
    final VolleyNetwork network;

    final DeviceBindActivity activity;

    DeviceBindErrorListener(DeviceBindActivity deviceBindActivity, VolleyNetwork volleyNetwork) {
        this.activity = deviceBindActivity;
        this.network = volleyNetwork;
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        DialogUtils.dismissProgress();
        this.network.cancelAll();
        this.activity.finish();
        if (this != null) {
            this.activity.showToast("网络请求失败");
        }
        this.activity.finish();
    }
}
