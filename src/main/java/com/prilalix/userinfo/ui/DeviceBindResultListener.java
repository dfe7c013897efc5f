/*
 * Progress is dismissed before parsing, so it closes even when the reply is not JSON. A missing 结果
 * field takes the failure branch and toasts 结果描述. If that field is also absent, getString throws
 * and the exception is only printed.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a submit reply for the list row at position; success reloads the list.
 */
class DeviceBindResultListener implements Response.Listener {
    final DeviceBindActivity activity;

    final int position;

    DeviceBindResultListener(DeviceBindActivity deviceBindActivity, int i) {
        this.activity = deviceBindActivity;
        this.position = i;
    }

    public void handleResponse(String str) {
        DialogUtils.dismissProgress();
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.has("结果") && "1".equals(jSONObject.getString("结果"))) {
                this.activity.loadDeviceList();
            } else {
                this.activity.showToast(jSONObject.getString("结果描述"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(Object obj) {
        handleResponse((String) obj);
    }
}
