/*
 * Handles the bank-account creation reply. When "结果" equals "成功", it passes "银行账号返回标识" to
 * saveBankKey, then opens the success screen with the phone and card number captured at
 * construction. Any other result shows the server's "结果描述".
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class BankAccountCreateListener implements Response.Listener<String> {

	final AddBankCardActivity activity;

	final String cardNo;

	final String phone;

	BankAccountCreateListener(AddBankCardActivity activity, String cardNo,
			String phone) {
		this.activity = activity;
		this.cardNo = cardNo;
		this.phone = phone;
	}

	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("银行账号_创建_v2: response = " + response);
		if (response == null) {
			return;
		}
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("结果")
					&& "成功".equals(object.getString("结果"))) {
				String blance = object.getString("银行账号返回标识");
				activity.saveBankKey(blance);
				activity.goToAddSuccess(phone, cardNo);
			} else {
				activity.showMessage(object.getString("结果描述"));
			}
		} catch (JSONException e) {
			// Reached when the body is not JSON or a success reply lacks the identifier key; the
			// exception text is shown to the user.
			CommonUtils.logMessage("e= "+ e.toString());
			activity.showMessage(e.toString());
		}
	}

}
