/*
 * Handles the login reply on LoginActivity. When 结果 is "1", the merchant number is saved in
 * pendingPhone and in preferences, along with the ticket, name, phone number and last four ID
 * digits. It then tags the crash reporter and gesture lock and calls sendPlainRequest with the
 * JSON and the returned phone number. When 结果 is "9", it opens the transfer flow. Other replies
 * show 结果描述, and a body that fails to parse shows a data error toast.
 */
package com.prilalix.userinfo.login.ui;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.lock.manager.GestureLockManager;

import org.json.JSONObject;

class LoginResponseListener implements Response.Listener<String> {

    final String account;
    final LoginActivity activity;

    LoginResponseListener(LoginActivity activity, String account) {
        this.activity = activity;
        this.account = account;
    }

    public void handleResponse(String response) {
        // the body carries the merchant access ticket, so only its arrival is logged
        CommonUtils.logMessage("response received");
        DialogUtils.dismissProgress();
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("结果") && "1".equals(jsonObject.getString("结果"))) {
                    // pendingPhone is assigned before the remaining reads. LoginStatusListener
                    // later uses it as the prefix of its reg_done preference key.
                    activity.pendingPhone = jsonObject.getString("商户编号");
                    String user_ticket = jsonObject.getString("商户访问凭证");
                    String user_name = jsonObject.getString("商户姓名");
                    String phone_no = jsonObject.getString("商户手机号_输出");
                    // Every field is read before the first preference write, so a missing key
                    // leaves the stored values as they were.
                    String id_tail_num = jsonObject.getString("商户身份证号后四位");

                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.user_code), activity.pendingPhone);
                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.user_ticket), user_ticket);
                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.user_name), user_name);
                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.phone_no), phone_no);
                    com.tencent.bugly.crashreport.CrashReport.setUserId(activity.pendingPhone);
                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.id_tail_num), id_tail_num);

                    GestureLockManager gestureLockManager = GestureLockManager.getInstance(activity);
                    gestureLockManager.setUserId(account);
                    // The follow-up request gets the phone number from the server's reply, while
                    // the gesture lock above gets the entered account.
                    activity.sendPlainRequest(jsonObject, phone_no);
                } else if (jsonObject.has("结果") && "9".equals(jsonObject.getString("结果"))) {
                    // A 结果 of "9" sends the user to the account transfer screen instead of storing
                    // anything.
                    activity.goToTransfer();
                } else {
                    activity.showToast(jsonObject.getString("结果描述"));
                }
            } catch (Exception e) {
                DialogUtils.dismissProgress();
                e.printStackTrace();
                activity.showToast("数据异常");
            }
        }
    }

    @Override
    public void onResponse(String response) {
        this.handleResponse(response);
    }
}
