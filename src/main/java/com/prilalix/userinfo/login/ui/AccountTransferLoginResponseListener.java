/*
 * Handles the account transfer login reply. When 结果 is "1", it saves the merchant number, access
 * ticket, name and phone number to preferences, tags the crash reporter and the gesture lock with
 * the user, and passes the parsed JSON to the activity's sendPlainRequest. Any other 结果 shows the
 * server's 结果描述 text. A body that fails to parse, or lacks a field that is read, shows a data
 * error toast instead. A null body is ignored once the progress dialog has closed.
 */
package com.prilalix.userinfo.login.ui;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.lock.manager.GestureLockManager;

import org.json.JSONObject;

class AccountTransferLoginResponseListener implements Response.Listener<String> {

    /**
     * The account as the user entered it. It becomes the gesture lock user id and goes out with
     * the follow-up request.
     */
    final String account;
    final AccountTransferActivity activity;

    AccountTransferLoginResponseListener(AccountTransferActivity activity, String account) {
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
                    // All four getString calls run before any preference is written. If one field
                    // is missing, JSONException jumps to the catch and nothing is stored.
                    String user_code = jsonObject.getString("商户编号");
                    String user_ticket = jsonObject.getString("商户访问凭证");
                    String user_name = jsonObject.getString("商户姓名");
                    String phone_no = jsonObject.getString("商户手机号_输出");
                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.user_code), user_code);
                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.user_ticket), user_ticket);
                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.user_name), user_name);
                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.phone_no), phone_no);
                    com.tencent.bugly.crashreport.CrashReport.setUserId(user_code);
                    GestureLockManager gestureLockManager = GestureLockManager.getInstance(activity);
                    // The gesture lock is keyed by the entered account, while the crash reporter
                    // above gets the merchant number.
                    gestureLockManager.setUserId(account);
                    activity.sendPlainRequest(jsonObject, account);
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
