/*
 * Handles the supported-device reply for DeviceBindAddActivity. On result "1" it reads 支持设备 and
 * hides the layout of each device type whose name is not in that text. Otherwise it toasts 结果描述
 * and finishes the activity. Progress is dismissed and addLayout is shown at the end of every
 * path.
 */
package com.prilalix.userinfo.ui;

import android.view.View;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceSupportListener implements Response.Listener {
    final DeviceBindAddActivity activity;

    DeviceSupportListener(DeviceBindAddActivity deviceBindAddActivity) {
        this.activity = deviceBindAddActivity;
    }

    public void handleResponse(String str) {
        CommonUtils.logMessage("netUserSupportDevice response：" + str);
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.has("结果") && "1".equals(jSONObject.getString("结果"))) {
                // Matching is by substring. For example, "mPOS,小精灵" keeps the mPOS and sprite
                // views and hides bposLayout. An empty string hides nothing.
                String string = jSONObject.getString("支持设备");
                if (!"".equals(string)) {
                    if (string.indexOf("mPOS") == -1) {
                        this.activity.mposLayout.setVisibility(View.GONE);
                    }
                    if (string.indexOf("小精灵") == -1) {
                        this.activity.elfLayout.setVisibility(View.GONE);
                    }
                    if (string.indexOf("小财神POS") == -1) {
                        this.activity.bposLayout.setVisibility(View.GONE);
                    }
                    if (string.indexOf(Constants.cardReaderProName) == -1) {
                        this.activity.elfProLayout.setVisibility(View.GONE);
                    }
                    if (string.indexOf(Constants.cardReaderPlusName) == -1) {
                        this.activity.elfPlusLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                this.activity.showToast(jSONObject.getString("结果描述"));
                // Execution still falls through to the lines after the try, so addLayout is made
                // visible on the finishing activity as well.
                this.activity.finish();
            }
        } catch (JSONException e) {
            // A parse error, or a success reply without 支持设备, ends up here with no layouts hidden,
            // so every device type stays offered.
            e.printStackTrace();
        }
        DialogUtils.dismissProgress();
        this.activity.addLayout.setVisibility(View.VISIBLE);
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(Object obj) {
        handleResponse((String) obj);
    }
}
