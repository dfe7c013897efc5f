/*
 * Handles the account-status reply during account transfer. After closing the progress dialog, it
 * reads 用户状态. Known statuses open QDWebViewActivity with a webtype extra chosen by the status, and
 * "注册完成" moves on to the index screen. Any other status text is shown as a toast. A reply without
 * 用户状态 does nothing, and JSON that fails to parse shows a data error toast.
 */
package com.prilalix.userinfo.login.ui;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.webview.QDWebViewActivity;

import org.json.JSONObject;

class AccountTransferStatusListener implements Response.Listener<String> {

    final AccountTransferActivity activity;

    AccountTransferStatusListener(AccountTransferActivity activity) {
        this.activity = activity;
    }

    public void handleResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("response：" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("用户状态")) {
                    // Each status opens the web view with a fixed webtype: "注册升级码" 37, "补全签名" 38,
                    // "补全身份证照片" 39, "审核中" 40, "补全城市省份" 41. The string is read again with getString
                    // at each test.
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
                        // Only this status leaves the flow for the index screen, and no web page
                        // is opened for it.
                        activity.goToIndex();
                    } else {
                        // A status that matches none of the branches above is shown to the user
                        // word for word.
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
