/*
 * Handles the delete-card reply. On 结果 "1" it reports success and ends the screen through
 * finishWithResult with the tag "action_delete"; otherwise it shows the server's 结果描述 text.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteBankCardListener implements Response.Listener {
    final SetBankCardActivity activity;

    DeleteBankCardListener(SetBankCardActivity activity){
        this.activity = activity;
    }

    public void handleDeleteResponse(String response) {
        // The raw body is logged before the progress dialog closes, so even a null body leaves a
        // log line.
        CommonUtils.logMessage("接口_删除银行卡: response = " + response);
        DialogUtils.dismissProgress();
        if (response != null) {
            try {       
                JSONObject jsonObj = new JSONObject(response);      
                if (jsonObj.has("结果") && "1".equals(jsonObj.getString("结果"))) {
                    activity.showToast("删除银行卡成功");
                    activity.finishWithResult("action_delete");
                } else {
                    activity.showToast(jsonObj.getString("结果描述"));
                }
            } catch (JSONException e) {
                CommonUtils.logMessage("e= " + e.toString());
                // Parse failures, including a missing 结果描述, show the exception text itself rather
                // than a fixed message.
                activity.showToast(e.toString());
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        this.handleDeleteResponse((String) response);
    }

}
