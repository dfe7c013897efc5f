/*
 * Receives the device-list reply for DeviceBindSwitchActivity. It writes the reply to the same
 * device_response-plus-userCode preference key that DeviceBindListListener fills, then hands it to
 * handleBindResponse to build the list.
 */
package com.prilalix.userinfo.ui;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

class DeviceBindSwitchListListener implements Response.Listener {
    final DeviceBindSwitchActivity activity;

    DeviceBindSwitchListListener(DeviceBindSwitchActivity deviceBindSwitchActivity) {
        this.activity = deviceBindSwitchActivity;
    }

    /**
     * Caches the raw list response for this account with no result check, then passes it to
     * handleBindResponse.
     */
    public void handleResponse(String str) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("绑定列表 数据response：" + str);
        PrefsUtils.putStringPref(this.activity, this.activity.getResources().getString(R.string.device_response) + this.activity.userCode, str);
        this.activity.handleBindResponse(str);
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(Object obj) {
        // Volley delivers the reply as Object. The cast expects a String, and any other type
        // throws ClassCastException.
        handleResponse((String) obj);
    }
}
