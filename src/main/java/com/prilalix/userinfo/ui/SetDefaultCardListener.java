/*
 * Handles the set-default-card reply. On 结果 "1" it relabels the account state with the
 * bank_default_account string, disables the set-default button, reports success and finishes with
 * a result; otherwise it shows the server's 结果描述 text.
 */
package com.prilalix.userinfo.ui;

import cn.net.dacaishen.R;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SetDefaultCardListener implements Response.Listener {
    final SetBankCardActivity activity;

    SetDefaultCardListener(SetBankCardActivity activity){
        this.activity = activity;
    }

    public void handleSetDefaultResponse(String response) {
        // Logging comes before the progress dialog closes, and a null body is dropped without any
        // message.
        CommonUtils.logMessage("接口_设置默认银行卡: response = " + response);
        DialogUtils.dismissProgress();
        if (response != null) {
            try {       
                JSONObject jsonObj = new JSONObject(response);      
                if (jsonObj.has("结果") && "1".equals(jsonObj.getString("结果"))) {
                    activity.accountStateView.setText(activity.getString(R.string.bank_default_account));
                    activity.disableSetDefaultButton();
                    activity.showToast("设置默认成功");

                    // 设置成功时传入空字符串
                    activity.finishWithResult("");
                } else {
                    activity.showToast(jsonObj.getString("结果描述"));
                }
            } catch (JSONException e) {
                CommonUtils.logMessage("e= " + e.toString());
                // JSON errors, including a missing 结果描述, are shown as the raw exception text.
                activity.showToast(e.toString());
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        this.handleSetDefaultResponse((String) response);    
    }

}
