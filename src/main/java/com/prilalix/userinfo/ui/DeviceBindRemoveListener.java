/*
 * Handles the unbind reply on DeviceBindActivity. Progress is dismissed before parsing on every
 * path. A missing or non-"1" result shows the reply's 结果描述 text and stops there.
 */
package com.prilalix.userinfo.ui;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceBindRemoveListener implements Response.Listener {
    final DeviceBindActivity activity;

    DeviceBindRemoveListener(DeviceBindActivity deviceBindActivity) {
        this.activity = deviceBindActivity;
    }

    public void handleResponse(String str) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("netRemoveBindDevice response：" + str);
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (!jSONObject.has("结果") || !"1".equals(jSONObject.getString("结果"))) {
                // If 结果描述 is also absent, getString throws JSONException, which is caught below,
                // so no toast appears.
                this.activity.showToast(jSONObject.getString("结果描述"));
                return;
            }
            // On success the default device for this account is cleared before the list
            // reloads and the toast appears.
            PrefsUtils.putStringPref(this.activity, this.activity.getString(R.string.bind_deivce_default) + this.activity.userCode, "");
            this.activity.loadDeviceList();
            this.activity.showToast("解绑成功");
        } catch (JSONException e) {
            // A reply that is not JSON is only printed, and the screen is left unchanged.
            e.printStackTrace();
        }
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(Object obj) {
        handleResponse((String) obj);
    }
}
