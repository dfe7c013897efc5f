/*
 * Handles the registration-status reply on LoginActivity. Once 用户状态 is found, the
 * pendingPhone-prefixed reg_done flag is set to true. The status then opens QDWebViewActivity with
 * a matching webtype, or, for "注册完成", the flag is cleared and the index screen opens. Other
 * statuses are shown as toasts, a reply without 用户状态 is ignored, and JSON that fails to parse
 * shows a data error toast.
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

class LoginStatusListener implements Response.Listener<String> {

    final LoginActivity activity;

    LoginStatusListener(LoginActivity activity) {
        this.activity = activity;
    }

    public void handleResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("response：" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("用户状态")) {
                    // Inside this branch the has check is true, so the log line records the key's
                    // presence, not the status value.
                    CommonUtils.logMessage("用户状态 = " + jsonObject.has("用户状态"));
                    // With a pendingPhone of "M100", the key is "M100reg_done". It stays true for
                    // every status except "注册完成".
                    PrefsUtils.putBooleanPref(activity, activity.pendingPhone + "reg_done", true);
                    // Webtypes by status: "注册升级码" 37, "补全签名" 38, "补全身份证照片" 39, "补全城市省份" 41, "审核中"
                    // 40.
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
                        // The flag is cleared before navigating, so a completed registration is
                        // not marked as pending on the next login.
                        PrefsUtils.putBooleanPref(activity, activity.pendingPhone + "reg_done", false);
                        activity.goToIndex();
                    } else {
                        // An unrecognised status is shown verbatim, and its reg_done flag stays
                        // true.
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
