/*
 * Handles a failed request on DeviceBindAddActivity by giving up on the screen: it shows a
 * network-failure toast, asks the VolleyNetwork to cancel its requests and finishes the activity.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.net.VolleyNetwork;

class DeviceBindAddErrorListener implements Response.ErrorListener {
    final VolleyNetwork network;

    final DeviceBindAddActivity activity;

    DeviceBindAddErrorListener(DeviceBindAddActivity deviceBindAddActivity, VolleyNetwork volleyNetwork) {
        this.activity = deviceBindAddActivity;
        this.network = volleyNetwork;
    }

    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError volleyError) {
        this.activity.showToast("联网失败！");
        this.network.cancelAll();
        this.activity.finish();
    }
}
