/*
 * Handles the login reply for the account-password path of GestureCloseVerifyActivity. On success
 * it stores the returned user code, ticket and name in prefs. It then follows the activity's
 * settingState: either it opens GestureEditActivity to change the gesture, or it broadcasts the
 * finish action and turns the lock off.
 */
package com.prilalix.userinfo.lock;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

class VerifyResponseListener implements Response.Listener<String> {
    final GestureCloseVerifyActivity activity;

    VerifyResponseListener(GestureCloseVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    public void handleResponse(String response) {
        // The progress dialog is closed before parsing, so it also closes on a null or malformed
        // reply.
        DialogUtils.dismissProgress();

        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                // Only a 结果 of "1" counts as success. Any other reply shows 结果描述, and if that key
                // is missing the code falls into the catch below.
                if (obj.has("结果") && "1".equals(obj.getString("结果"))) {
                    // All three keys are read before anything is written. If any key is missing,
                    // org.json throws, and the previously stored prefs stay unchanged.
                    String userCode = obj.getString("商户编号");
                    String userTicket = obj.getString("商户访问凭证");
                    String hbUser = obj.getString("商户姓名");

                    PrefsUtils.putStringPref(activity, activity.getString(R.string.user_code), userCode);
                    PrefsUtils.putStringPref(activity, activity.getString(R.string.user_ticket), userTicket);
                    PrefsUtils.putStringPref(activity, activity.getString(R.string.user_name), hbUser);

                    // 验证成功，跳转到修改手势密码界面
                    if (!TextUtils.isEmpty(activity.settingState) && activity.settingState.equals("setting_update_ps")) {

                        // The extra tells the editor that this is the change flow, and this screen
                        // finishes right after.
                        Intent intent = new Intent(activity, GestureEditActivity.class);
                        intent.putExtra("setting_state_ps", "setting_update_ps");
                        activity.startActivity(intent);
                        activity.finish();
                        
                        // 验证成功，关闭原有手势密码
                    } else if (!TextUtils.isEmpty(activity.settingState) && activity.settingState.equals("setting_close_ps")) {
                        // The close path does not call finish here. closeGestureAndOpenSettings
                        // opens settings with CLEAR_TOP. If settingState is empty or holds any
                        // other value, the credentials are stored and the screen stays open.
                        activity.sendFinishBroadcast();
                        activity.closeGestureAndOpenSettings();
                    }
                } else {
                    Toast.makeText(activity, obj.getString("结果描述"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Reached on unparseable JSON or a missing key.
                Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
