/*
 * Volley listener for MainActivity's registration-status reply. It first closes the progress
 * dialog and logs the reply, then reads "用户状态" from the JSON. "注册完成" writes false to the per-phone
 * reg_done flag and opens the index screen. Any other status sets that flag to true, blanks the
 * stored user code, ticket and phone number, and returns to login.
 */
package com.prilalix.xqd;

import android.widget.Toast;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

class MainRegisterResponseListener implements Response.Listener {
    final MainActivity activity;
    /**
     * Passed unchanged to goIndex when the status is "注册完成".
     */
    final boolean openIndex;

    MainRegisterResponseListener(MainActivity mainActivity, boolean openIndex) {
        this.activity = mainActivity;
        this.openIndex = openIndex;
    }

    public void handleResponse(String str) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("response：" + str);
        // A null reply or JSON without "用户状态" changes nothing beyond closing the dialog. Any
        // exception here, including one from goIndex or goLogin, shows the toast "数据异常".
        if (str != null) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.has("用户状态")) {
                    if ("注册完成".equals(jsonObject.getString("用户状态"))) {
                        PrefsUtils.putBooleanPref(this.activity, this.activity.phoneNo + "reg_done", false);
                        this.activity.goIndex(this.openIndex);
                        return;
                    }
                    PrefsUtils.putBooleanPref(this.activity, this.activity.phoneNo + "reg_done", true);
                    PrefsUtils.putStringPref(this.activity, "user_code", "");
                    PrefsUtils.putStringPref(this.activity, "user_ticket", "");
                    PrefsUtils.putStringPref(this.activity, "phone_no", "");
                    this.activity.goLogin(false);
                }
            } catch (Exception e) {
                Toast.makeText(this.activity, "数据异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }
}
