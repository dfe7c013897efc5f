/*
 * Handles the pre-check of an entered phone verification code. On result "1" it continues
 * according to activity.actionFlag: withdrawal and add-bank-card both call onCodeConfirmed, while
 * a phone update submits the change from activity.phoneNumber to the phone given at construction.
 * Any other result shows the server's description.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneCodeCheckListener implements Response.Listener<String> {
    private final VerifyCodeActivity activity;
    private final String phone;

    PhoneCodeCheckListener(VerifyCodeActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onResponse(String response) {
        CommonUtils.logMessage("手机验证码预校验: response = " + response);
        DialogUtils.dismissProgress();
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("结果")
                        && "1".equals(jsonObject.getString("结果"))) {
                    // An actionFlag matching none of the three values, including null, makes a
                    // successful check do nothing visible.
                    if ("action_withdraw".equals(activity.actionFlag)) {
                        activity.onCodeConfirmed();
                    } else if ("action_add_bankcard".equals(activity.actionFlag)) {
                        activity.onCodeConfirmed();
                    } else if ("action_update_phone".equals(activity.actionFlag)) {
                        activity.submitPhoneChange(activity.phoneNumber, phone);
                    }
                } else {
                    activity.showToast(jsonObject.getString("结果描述"));
                }
            } catch (JSONException e) {
                CommonUtils.logMessage("e= " + e.toString());
                activity.showToast(e.toString());
            }
        }
    }
}
