/*
 * Parses the JSON reply to the add-card order request. On result code "1" it saves the activity's
 * card number and returns to the bank list. Any other code shows the server's description, and a
 * parse error shows a fixed message.
 */
package com.prilalix.index.helppay;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class BankCreateOrderListener implements Response.Listener<String> {
    final HelpRepayAddBankCardActivity activity;
    
    BankCreateOrderListener (HelpRepayAddBankCardActivity mActivity) {
        this.activity = mActivity;
    }
    
    public void handleResponse(String response) {
        DialogUtils.dismissProgress();
        
        CommonUtils.logMessage("netHRCreateOrder response：" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("结果")) {
                    String resCode = jsonObject.getString("结果");
                    if ("1".equals(resCode)) {
                        // Only a success reply reaches saveBankNo, so rejected card numbers are
                        // never passed to it.
                        activity.saveBankNo(activity.cardNo);
                        activity.returnToBankList();
                    } else {
                        // A reply with no result key falls through both branches and is ignored
                        // once the dialog is closed.
                        String msgDesc = jsonObject.getString("结果描述");
                        activity.showMessage(msgDesc);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.showMessage("数据异常");
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }
}
