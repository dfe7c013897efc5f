/*
 * Interprets the server's reply to a withdrawal submission for WithdrawActivity. It stores the
 * forced-photo flag and refreshes the views, then branches: a "是" flag opens the
 * photo-verification dialog ahead of any result code. Otherwise result "1" copies the withdrawal
 * details onto the activity and opens the result page, "2" sends the user to code verification,
 * "1017" shows the message and opens the fail page, and any other code just shows the message.
 */
package com.prilalix.index.withdraw;

import android.widget.Toast;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class DoWithdrawListener implements Response.Listener<String> {
    private final WithdrawActivity activity;

    DoWithdrawListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("doWithdrawMoneyV2: response = " + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("结果")) {
                    // getString throws when "是否需要强制拍照" is missing, so a reply with "结果" but no
                    // flag lands in the catch block and no branch runs.
                    activity.cardNumberHint = jsonObject.getString("是否需要强制拍照");
                    activity.refreshViews();
                    if ("是".equalsIgnoreCase(activity.cardNumberHint)) {
                        activity.showPhotoVerifyDialog("", "", jsonObject.getString("结果描述"));
                    } else if ("1".equals(jsonObject.getString("结果"))) {
                        // These detail fields are read through optJsonString with a null default
                        // argument, unlike the getString calls around them.
                        activity.withdrawAmountNow = activity.optJsonString(jsonObject, "提现金额2", null);
                        activity.arrivalTime = activity.optJsonString(jsonObject, "结果描述", null);
                        activity.accountName = activity.optJsonString(jsonObject, "开户名", null);
                        activity.bankName = activity.optJsonString(jsonObject, "银行名", null);
                        activity.paymentCardNumber = activity.optJsonString(jsonObject, "银行卡卡号", null);
                        activity.withdrawTime = activity.optJsonString(jsonObject, "开始时间", null);

                        activity.goToResultPage();
                    } else if ("2".equals(jsonObject.getString("结果"))) {
                        activity.goToVerifyCode();
                    } else if ("1017".equals(jsonObject.getString("结果"))) {
                        activity.showToast(jsonObject.getString("结果描述"));
                        activity.goToFailPage();
                    } else {
                        activity.showToast(jsonObject.getString("结果描述"));
                    }
                } else {
                    // Without a "结果" key the description is still required; if it is absent as
                    // well, the catch shows the exception text instead.
                    activity.showToast(jsonObject.getString("结果描述"));
                }
            } catch (Exception e) {
                Toast.makeText(activity.getContext(), e.toString(), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

}
