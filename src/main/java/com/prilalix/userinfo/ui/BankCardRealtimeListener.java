/*
 * Handles the real-time-arrival check for a card. A "结果" of "是" records the bank name and submits
 * a person or company add, chosen by bankType. A non-debit answer shows the invalid-card hint. Any
 * other result stores a 24-, 48- or 72-hour arrival note in cardType and shows the warning. A
 * reply without "结果" changes nothing.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class BankCardRealtimeListener implements Response.Listener<String> {

	final AddBankCardActivity activity;

	final String cardNo;

	final String phone;

	BankCardRealtimeListener(AddBankCardActivity activity, String cardNo,
			String phone) {
		this.activity = activity;
		this.cardNo = cardNo;
		this.phone = phone;
	}

	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("是否实时到账: response = " + response);
		try {
			if (response != null) {
				JSONObject object = new JSONObject(response);
				if (object.has("结果")) {
					String result = object.getString("结果");

					if ("是".equals(result)) {
						activity.bankName = CommonUtils.getJsonStringOrDefault(object, "银行名称", "");
						// A bankType that is neither "person" nor "company" submits nothing.
						if("person".equals(activity.bankType)){
							activity.submitAddBankCard(activity.userTicket, cardNo, activity.bankName, "个人", phone);
						}else if("company".equals(activity.bankType)){
							activity.submitCompanyAdd();
						}
					}else if ("不是借记卡".equals(result)
							|| "否".equals(object.getString("是否是借记卡"))) {
						// The "是否是借记卡" field is read only when the result is not "不是借记卡"; if it is
						// absent, getString throws into the catch.
						activity.showInvalidCardHint();
					} else {
						if ("否24小时".equals(result)) {
							activity.cardType = "(预计24小时之内到账)";
						} else if ("否48小时".equals(result)) {
							activity.cardType = "(预计48小时之内到账)";
						} else {
							activity.cardType = "(预计72小时之内到账)";
						}
						activity.bankName = CommonUtils.getJsonStringOrDefault(object, "银行名称", "");
						activity.showRealTimeWarning(activity.cardType, cardNo);
					}
				}
			}
		} catch (JSONException e) {
			CommonUtils.logMessage("e= "+ e.toString());
			activity.showMessage(e.toString());
		}
	}

}
