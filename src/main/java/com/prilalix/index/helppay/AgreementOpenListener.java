/*
 * Parses the JSON reply to the agreement open request. On result code "1" it opens the bank list
 * screen and finishes the agreement screen. Any other code shows the server's description, and a
 * missing code or parse error shows a fixed message.
 */
package com.prilalix.index.helppay;

import android.content.Intent;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class AgreementOpenListener implements Response.Listener<String> {
    final HelpRepayAgreementActivity activity;
    
    AgreementOpenListener (HelpRepayAgreementActivity mActivity) {
        this.activity = mActivity;
    }
    
    public void handleResponse(String response) {
        // Dismissed before any parsing so the dialog closes on every outcome; a null reply then
        // does nothing more.
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("help open response：" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("结果")) {
                    String resCode = jsonObject.getString("结果");
                    if ("1".equals(resCode)) {
                        Intent intent = new Intent(activity.getContext(), HelpRepayBankListActivity.class);
                        activity.getContext().startActivity(intent);
                        
                        // Finishing removes the agreement screen, so going back from the bank list
                        // does not return to it.
                        activity.finish();
                    } else {
                        // getString throws if the description is absent, and the catch below then
                        // shows the data-error message.
                        String msgDesc = jsonObject.getString("结果描述");
                        activity.showMessage(msgDesc);
                    }
                } else {
                    activity.showMessage("结果未知");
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
