/*
 * Handles the registration-status reply on LoginCancelActivity and keeps a per-merchant reg_done
 * flag in preferences. When 用户状态 is present, the flag is set to true first. The status then picks
 * a QDWebViewActivity webtype, or, for "注册完成", the saved user JSON is validated, the flag is
 * cleared and the index screen opens. Any other status is shown as a toast. Without 用户状态 nothing
 * is stored.
 */
package com.prilalix.userinfo.login.ui;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.QDWebViewActivity;

import org.json.JSONObject;

class LoginCancelStatusListener implements Response.Listener<String> {

    final LoginCancelActivity activity;
    /**
     * The login reply JSON given at construction, kept so it can be passed to checkValidity once
     * registration is complete.
     */
    final JSONObject userJson;

    LoginCancelStatusListener(LoginCancelActivity activity, JSONObject userJson) {
        this.activity = activity;
        this.userJson = userJson;
    }

    public void handleResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("response：" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("用户状态")) {
                    // The key is pendingPhone followed by "reg_done", so a pendingPhone of "M100"
                    // gives "M100reg_done". Every status, known or not, leaves the flag true
                    // unless the "注册完成" branch resets it.
                    PrefsUtils.putBooleanPref(activity, activity.pendingPhone + "reg_done", true);
                    // The webtype mapping matches the other status listeners: 37, 38, 39, 41 and
                    // 40, in branch order.
                    if ("注册升级码".equals(jsonObject.getString("用户状态"))) {
                        Intent intent = new Intent(activity, QDWebViewActivity.class);
                        intent.putExtra("webtype", 37);
                        activity.startActivity(intent);
                    } else if ("补全签名".equals(jsonObject.getString("用户状态"))) {
                        Intent intent = new Intent(activity, QDWebViewActivity.class);
                        intent.putExtra("webtype", 38);
                        activity.startActivity(intent);
                    } else if ("补全身份证照片".equals(jsonObject.getString("用户状态"))) {
                        Intent intent = new Intent(activity, QDWebViewActivity.class);
                        intent.putExtra("webtype", 39);
                        activity.startActivity(intent);
                    } else if ("补全城市省份".equals(jsonObject.getString("用户状态"))) {
                        Intent intent = new Intent(activity, QDWebViewActivity.class);
                        intent.putExtra("webtype", 41);
                        activity.startActivity(intent);
                    } else if ("审核中".equals(jsonObject.getString("用户状态"))) {
                        Intent intent = new Intent(activity, QDWebViewActivity.class);
                        intent.putExtra("webtype", 40);
                        activity.startActivity(intent);
                    } else if ("注册完成".equals(jsonObject.getString("用户状态"))) {
                        // checkValidity runs before the flag is reset. If it throws, the flag
                        // stays true, goToIndex is skipped and the catch shows the data error
                        // toast.
                        activity.checkValidity(userJson);
                        PrefsUtils.putBooleanPref(activity, activity.pendingPhone + "reg_done", false);
                        activity.goToIndex();
                    } else {
                        activity.showToast(jsonObject.getString("用户状态"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResponse(String response) {
        this.handleResponse(response);
    }
}
