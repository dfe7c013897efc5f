/*
 * Handles the sales-amount reply for DeviceBindAddActivity. On result "1" it opens
 * SalesAmountActivity, passing agentNo, userTicket and the raw reply as extras. Otherwise it
 * toasts 结果描述.
 */
package com.prilalix.userinfo.ui;

import android.content.Intent;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.userinfo.salesamount.activity.SalesAmountActivity;

import org.json.JSONObject;

class SalesAmountResponseListener implements Response.Listener {
    final String agentNo;

    final String userTicket;

    final DeviceBindAddActivity activity;

    SalesAmountResponseListener(DeviceBindAddActivity deviceBindAddActivity, String str, String str2) {
        this.activity = deviceBindAddActivity;
        this.agentNo = str;
        this.userTicket = str2;
    }

    public void handleResponse(String str) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("getSalesAmount response：" + str);
        // A null reply only dismisses progress, with no toast and no navigation.
        if (str != null) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                if (jSONObject.has("结果") && "1".equals(jSONObject.getString("结果"))) {
                    Intent intent = new Intent(this.activity.getActivity(), SalesAmountActivity.class);
                    intent.putExtra("agentno", this.agentNo);
                    intent.putExtra("userticket", this.userTicket);
                    // The whole reply string is passed on, not selected fields from it.
                    intent.putExtra("resultJson", str);
                    this.activity.startActivity(intent);
                } else {
                    this.activity.showToast(jSONObject.getString("结果描述"));
                }
            } catch (Exception e) {
                // Exception is caught, not just JSONException, so any failure, including a missing
                // 结果描述, ends in the generic data-error toast.
                e.printStackTrace();
                this.activity.showToast("数据异常");
            }
        }
    }

    @Override // com.android.volley.Response.Listener
    public void onResponse(Object obj) {
        handleResponse((String) obj);
    }
}
