/*
 * Handles the bound-device list reply and switches DeviceBindActivity between its bound and
 * unbound layouts. A result of "1" shows the bound layout and calls refreshDeviceList. Any other
 * result, or a missing one, empties both cached keys and shows the unbound layout. The scrollView
 * becomes visible after every reply, including unparseable ones.
 */
package com.prilalix.userinfo.ui;

import android.view.View;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the bound-device list reply and caches or clears it under keys built from a resource
 * string plus userCode.
 */
class DeviceBindListListener implements Response.Listener {
    final DeviceBindActivity activity;

    DeviceBindListListener(DeviceBindActivity deviceBindActivity) {
        this.activity = deviceBindActivity;
    }

    public void handleResponse(String str) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("绑定列表 数据response：" + str);
        // Stored before parsing, so bindListData holds the raw reply even when it is not valid
        // JSON.
        this.activity.bindListData = str;
        try {
            JSONObject jSONObject = new JSONObject(str);
            // A missing 结果 field counts as failure, the same as any value other than "1".
            if (!jSONObject.has("结果") || !"1".equals(jSONObject.getString("结果"))) {
                PrefsUtils.putStringPref(this.activity, this.activity.getString(R.string.bind_deivce_default) + this.activity.userCode, "");
                PrefsUtils.putStringPref(this.activity, this.activity.getResources().getString(R.string.device_response) + this.activity.userCode, "");
                this.activity.unbindedLayout.setVisibility(View.VISIBLE);
                this.activity.bindedLayout.setVisibility(View.GONE);
            } else {
                this.activity.unbindedLayout.setVisibility(View.GONE);
                this.activity.bindedLayout.setVisibility(View.VISIBLE);
                PrefsUtils.putStringPref(this.activity, this.activity.getResources().getString(R.string.device_response) + this.activity.userCode, str);
                if (!"".equals(this.activity.bindListData)) {
                    this.activity.refreshDeviceList();
                }
            }
        } catch (JSONException e) {
            // On a parse error only the layouts switch. The default-device and device_response
            // preferences keep their earlier values.
            e.printStackTrace();
            this.activity.unbindedLayout.setVisibility(View.VISIBLE);
            this.activity.bindedLayout.setVisibility(View.GONE);
        }
        this.activity.scrollView.setVisibility(View.VISIBLE);
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(Object obj) {
        handleResponse((String) obj);
    }
}
