/*
 * Handles the reply to a request for a phone verification code in VerifyCodeActivity. Result "1"
 * starts the countdown for the phone number bound at construction; any other result shows the
 * server's description, and malformed JSON shows the exception text.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class GetPhoneCodeListener implements Response.Listener<String> {
    private final VerifyCodeActivity activity;
    private final String phone;

    GetPhoneCodeListener(VerifyCodeActivity activity, String phone) {
        this.activity = activity;
        // This stored number, not one re-read from the activity, is the one later passed to
        // startCountdown.
        this.phone = phone;
    }

    @Override
    public void onResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("获取手机验证码: response = " + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("结果")
                        && "1".equals(jsonObject.getString("结果"))) {
                    activity.startCountdown(phone);
                } else {
                    DialogUtils.dismissProgress();
                    activity.showToast(jsonObject.getString("结果描述"));
                }
            } catch (JSONException e) {
                activity.showToast(e.toString());
            }
        }
    }
}
