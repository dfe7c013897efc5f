/*
 * Loads the withdrawal page state from the bank-card info reply. It stores the account type and
 * parsed card list on WithdrawActivity, then by result code refreshes the spinner, prompts to add
 * a card, or shows the server message. Afterwards it copies the amount limits and photo flags into
 * the activity and refreshes its views. A "是" forced-photo flag finally opens the
 * photo-verification dialog with the two photo markers and the description.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WithdrawBankCardInfoListener implements Response.Listener<String> {
    private final WithdrawActivity activity;

    WithdrawBankCardInfoListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("WithdrawBankCardInfoV2: response = " + response);
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("结果")) {
                    String jieguo = jsonObject.getString("结果");
                    String jieguo_inf = jsonObject.getString("结果描述");
                    // These getString calls require all their keys whenever "结果" exists; any
                    // missing key jumps to the catch, which shows a generic data-error toast and
                    // skips everything after it.
                    String tian_jia = jsonObject.getString("是否可添加银行卡");
                    activity.accountType = jsonObject.getString("提现账户类型输出");
                    if (jsonObject.has("提现银行卡信息列表")) {
                        JSONArray jary = jsonObject.getJSONArray("提现银行卡信息列表");
                        // When the list key is absent, bankCards keeps whatever value it held
                        // before this reply.
                        activity.bankCards = activity.parseBankCards(jary);
                    }
                    if ("1".equals(jieguo)) {
                        // With result "1" an empty list refreshes the spinner and then asks to add
                        // a card; a null list does nothing here.
                        if (null != activity.bankCards) {
                            activity.refreshBankSpinner();
                            if (activity.bankCards.size() == 0) {
                                activity.showAddCardDialog();
                            }
                        }
                    } else if ("1703".equals(jieguo) && "是".equals(tian_jia)) {
                        /*
                         * jieguo 1703 且可添加银行卡时，没有银行卡则提示添加
                         */
                        if (null != activity.bankCards && activity.bankCards.size() > 0) {
                            activity.refreshBankSpinner();
                        } else {
                            // With "1703", adding allowed and no cards (null or empty), the
                            // spinner is still refreshed before the add-card prompt.
                            activity.refreshBankSpinner();
                            activity.showAddCardDialog();
                        }
                    } else {
                        activity.refreshBankSpinner();
                        activity.showMessage(jieguo_inf);
                    }
                    // Limits and flags are read after the branch above, so any prompt or message
                    // shown there comes before these values reach the views.
                    activity.maxWithdrawAmount = jsonObject.getString("当前可提现额度");
                    activity.availableBalance = jsonObject.getString("可提现金额");
                    activity.singleLimit = jsonObject.getString("次最大金额");
                    activity.cardNumberHint = jsonObject.getString("是否需要强制拍照");
                    activity.cardHolderHint = jsonObject.getString("显示标识");
                    activity.bankNameHint = jsonObject.getString("提现拍照标识");
                    activity.refreshViews();
                    if ("是".equalsIgnoreCase(activity.cardNumberHint)) {
                        activity.showPhotoVerifyDialog(activity.cardHolderHint, activity.bankNameHint, jieguo_inf);
                    }
                } else {
                    activity.showToast(jsonObject.getString("结果描述"));
                }
            }
        } catch (JSONException e) {
            CommonUtils.logMessage("e= " + e.toString());
            activity.showToast("数据异常");
        }
    }
}
