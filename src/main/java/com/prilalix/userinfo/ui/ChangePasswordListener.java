/*
 * Handles the password-change reply. On 结果 "1" it stores the returned 商户访问凭证2 value under the
 * preference key named by the user_ticket string resource and closes the activity; otherwise it
 * shows the server's 结果描述 text.
 */
package com.prilalix.userinfo.ui;

import cn.net.dacaishen.R;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

class ChangePasswordListener implements Response.Listener {
    final SettingChangePasswdActivity activity;

    ChangePasswordListener(SettingChangePasswdActivity activity){
        this.activity = activity;
    }

    public void handlePasswordResponse(String response) {
        DialogUtils.dismissProgress();
        // 响应中含有访问凭证, 不记录内容
        CommonUtils.logMessage("response received");
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("结果") && "1".equals(jsonObject.getString("结果"))) {
                    activity.showToast("密码修改成功");
                    // If 商户访问凭证2 is missing, getString throws before finish runs. The screen then
                    // stays open, and the catch shows 数据异常 right after the success message.
                    PrefsUtils.putStringPref(this.activity, this.activity.getResources().getString(R.string.user_ticket), jsonObject.getString("商户访问凭证2"));
                    this.activity.finish();

                } else {
                    this.activity.showToast(jsonObject.getString("结果描述"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.activity.showToast("数据异常");
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        this.handlePasswordResponse((String) response);
    }

}
