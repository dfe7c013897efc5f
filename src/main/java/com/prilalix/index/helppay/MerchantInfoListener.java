/*
 * Fills the amount screen from the merchant-info JSON reply. On result code "1" the first entry of
 * the first result array gives the policy text and fee rate. The first entry of the second array
 * gives the merchant name, unsettled amount and maximum payable amount. These are written straight
 * into the activity's fields and views. Any other code is ignored, and a missing array or any
 * parse error shows a data-error message.
 */
package com.prilalix.index.helppay;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

class MerchantInfoListener implements Response.Listener<String> {
    final HelpRepayMoneyActivity activity;
    
    MerchantInfoListener (HelpRepayMoneyActivity mActivity) {
        this.activity = mActivity;
    }
    
    public void handleResponse(String response) {
        DialogUtils.dismissProgress();
        
        CommonUtils.logMessage("netHRQueryMerchantInfo response：" + response);

        // The try also covers the null check, so every parsing or view error below ends in the
        // same data-error message.
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                
                if (jsonObject.has("结果")) {
                    String resCode = jsonObject.getString("结果");
                    if ("1".equals(resCode)) {
                        // Starts empty so that, if the first array is missing, the notice set from
                        // the second array is cleared to empty text.
                        String msgDesc = "";

                        if (jsonObject.has("结果集")) {
                            JSONArray arrays = jsonObject.getJSONArray("结果集");
                            // Only index 0 is read; an empty array makes getJSONObject throw,
                            // which lands in the catch.
                            JSONObject json = arrays.getJSONObject(0);
                            msgDesc = CommonUtils.getJsonStringOrDefault(json, "政策", "");
                            String bilRate = CommonUtils.getJsonStringOrDefault(json, "费率", "");
                            // Normalises the rate through float parsing, for example "0.60"
                            // becomes "0.6" and "1" becomes "1.0"; an empty rate throws
                            // NumberFormatException.
                            bilRate = String.valueOf(Float.parseFloat(bilRate));
                            
                            activity.feeRate = bilRate;
                            activity.noticeView.setText(msgDesc);
                        } else {
                            // The error message does not stop processing; the second array is
                            // still read below.
                            activity.showMessage("数据异常");
                        }
                        if (jsonObject.has("结果集1")) {
                            JSONArray arrays = jsonObject.getJSONArray("结果集1");
                            JSONObject json = arrays.getJSONObject(0);
                            String accountText = CommonUtils.getJsonStringOrDefault(json, "商户名称", "");
                            activity.bankAccount = accountText;
                            String unsettledMoney = CommonUtils.getJsonStringOrDefault(json, "未结算金额", "");
                            activity.unsettledAmount = unsettledMoney;
                            String maxPayTxt = CommonUtils.getJsonStringOrDefault(json, "最大支付金额", "");
                            // Parsed as a decimal so every digit is kept and large values print
                            // in plain form. An empty or non-numeric value throws
                            // NumberFormatException, which is caught below.
                            maxPayTxt = new BigDecimal(maxPayTxt.trim()).toPlainString();
                            activity.maxAmount = maxPayTxt;
                            // Sets the notice again with the policy text, which is empty if the
                            // first array was missing.
                            activity.noticeView.setText(msgDesc);
                            // The hint shows the normalised maximum amount, for example "5000.00"
                            // appears unchanged and "1E+3" appears as "1000".
                            activity.amountInput.setHint("申请金额（实际可申请额度￥" + activity.maxAmount + "）");
                        } else {
                            activity.showMessage("数据异常");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.showMessage("数据异常");
        }
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }
}
