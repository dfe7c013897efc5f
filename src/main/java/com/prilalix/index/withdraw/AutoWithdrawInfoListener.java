/*
 * Handles a successful auto-withdraw reply by closing the progress dialog, logging the raw body,
 * and showing the "结果描述" field as a toast when the JSON has one.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AutoWithdrawInfoListener implements Response.Listener<String> {
    private final WithdrawAuToActivity activity;

    AutoWithdrawInfoListener(WithdrawAuToActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("WithdrawBankCardInfoV2: response = " + response);
        // A null body does nothing beyond the dismissal and the log line above.
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("结果描述")) {
                    String jieguo = jsonObject.getString("结果描述");
                    activity.showToast(jieguo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
