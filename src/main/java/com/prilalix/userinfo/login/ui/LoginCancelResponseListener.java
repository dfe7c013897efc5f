/*
 * Handles the login reply on LoginCancelActivity. When 结果 is "1", the merchant number goes into
 * the activity's pendingPhone and into preferences, together with the access ticket, name, phone
 * number and last four ID digits. It then tags the crash reporter and gesture lock and hands the
 * JSON and the entered account to sendPlainRequest. When 结果 is "9", it switches to the transfer
 * flow. Any other reply shows 结果描述, and a body that fails to parse shows a data error toast.
 */
package com.prilalix.userinfo.login.ui;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.lock.manager.GestureLockManager;

import org.json.JSONObject;

class LoginCancelResponseListener implements Response.Listener<String> {

    final LoginCancelActivity activity;
    final String account;

    LoginCancelResponseListener(LoginCancelActivity activity, String account) {
        this.activity = activity;
        this.account = account;
    }

    public void handleResponse(String response) {
        DialogUtils.dismissProgress();
        // the body carries the merchant access ticket, so only its arrival is logged
        CommonUtils.logMessage("response received");
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("结果") && "1".equals(jsonObject.getString("结果"))) {
                    // pendingPhone is set before the other fields are read. If a later getString
                    // throws, the field already holds the new merchant number while no preference
                    // has been saved. LoginCancelStatusListener builds its reg_done key from this
                    // field.
                    activity.pendingPhone = jsonObject.getString("商户编号");
                    String user_ticket = jsonObject.getString("商户访问凭证");
                    String user_name = jsonObject.getString("商户姓名");
                    String id_tail_num = jsonObject.getString("商户身份证号后四位");
                    String phone_no = jsonObject.getString("商户手机号_输出");
                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.user_code), activity.pendingPhone);
                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.user_ticket), user_ticket);
                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.user_name), user_name);
                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.phone_no), phone_no);
                    PrefsUtils.putStringPref(activity,
                            activity.getString(R.string.id_tail_num), id_tail_num);
                    com.tencent.bugly.crashreport.CrashReport.setUserId(activity.pendingPhone);
                    GestureLockManager gestureLockManager = GestureLockManager.getInstance(activity);
                    // The gesture lock uses the account as entered, not the merchant number stored
                    // above.
                    gestureLockManager.setUserId(account);
                    activity.sendPlainRequest(jsonObject, account);
                } else if (jsonObject.has("结果") && "9".equals(jsonObject.getString("结果")))
                    activity.goToTransfer();
                else{
                    // This branch covers a 结果 other than "1" or "9", or a missing 结果 key. If 结果描述
                    // is missing too, getString throws and the catch shows the data error toast.
                    DialogUtils.dismissProgress();
                    activity.showToast(jsonObject.getString("结果描述"));}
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
