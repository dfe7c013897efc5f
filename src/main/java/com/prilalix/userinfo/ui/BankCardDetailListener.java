/*
 * Parses the Volley reply for one bank card's details. When the server's 结果 field equals "1", the
 * card fields go to SetBankCardActivity.showBankCard; otherwise the server's 结果描述 text is shown.
 * onResponse casts the raw object to a String and delegates to parseCardDetail, so the request
 * must deliver a String body.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class BankCardDetailListener implements Response.Listener {
    final SetBankCardActivity activity;

    BankCardDetailListener(SetBankCardActivity activity){
        this.activity = activity;
    }

    public void parseCardDetail(String response) {
        // -------------------解析--------------------------
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("单张银行卡详情 : response = " + response);    
        // A null body is dropped after the progress dialog closes, and no message is shown.
        if (response != null) {
            try {       
                JSONObject jsonObj = new JSONObject(response);      
                if (jsonObj.has("结果") && "1".equals(jsonObj.getString("结果"))) {
                    DialogUtils.dismissProgress();

                    String bankName = CommonUtils.getJsonStringOrDefault(jsonObj, "银行名", "");
                    String bankBranch = CommonUtils.getJsonStringOrDefault(jsonObj, "分支银行名称", "");
                    String bankCardTail = CommonUtils.getJsonStringOrDefault(jsonObj, "银行卡尾号", "");
                    String bankCardNumber = CommonUtils.getJsonStringOrDefault(jsonObj, "银行卡卡号", "");
                    String bankCardUser = CommonUtils.getJsonStringOrDefault(jsonObj, "开户名", "");
                    // Missing keys fall back to empty strings, but a missing default flag reads as
                    // the string "false" rather than empty.
                    String isDefault = CommonUtils.getJsonStringOrDefault(jsonObj, "是否默认", "false");

                    activity.showBankCard(bankName, bankCardTail, bankCardNumber, bankCardUser, bankBranch, isDefault);

                } else {
                    // getString throws JSONException when 结果描述 is absent, so that case ends in the
                    // catch below.
                    activity.showToast(jsonObj.getString("结果描述"));
                }
            } catch (JSONException e) {
                CommonUtils.logMessage("e= " + e.toString());
                activity.showToast("e= " + e.toString());
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        this.parseCardDetail((String) response);
    }

}
