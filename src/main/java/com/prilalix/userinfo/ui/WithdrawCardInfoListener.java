package com.prilalix.userinfo.ui;

import android.view.View;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads withdrawal card info. Results "1" and "1703" are handled; any other result shows "结果描述".
 */
class WithdrawCardInfoListener implements Response.Listener<String> {

	final BankCardManagement management;

	WithdrawCardInfoListener(BankCardManagement management) {
		this.management = management;
	}

	@Override
	public void onResponse(String response) {
		CommonUtils.logMessage("WithdrawBankCardInfoV2: response = "+ response);
		DialogUtils.dismissProgress();
		try {
			if (response != null) {
				JSONObject object = new JSONObject(response);
				if (object.has("结果")) {
					management.addButton.setVisibility(View.VISIBLE);
					String result = object.getString("结果");
					// Both fields are read before the result is checked; a missing one does not
					// throw, so an error result still reaches its description.
					String accountInfo = object.optString("是否可添加银行卡");
					management.accountType = object.optString("提现账户类型输出", management.accountType);
					if ("1".equals(result)) {
						if ("否".equals(accountInfo)) {
							management.addButton.setVisibility(View.INVISIBLE);
							management.showMessage("该用户可以添加银行卡");
						} else {
							management.addButton.setVisibility(View.VISIBLE);
						}
						if (object.has("提现银行卡信息列表")) {
							JSONArray array = object
									.getJSONArray("提现银行卡信息列表");
							BankCardManagement.access$5100(management, array);
							// On "1" the list is rendered and the no-card image hidden. On "1703"
							// (no cards) the image shows after bindAdapter.
							management.noCardIcon.setVisibility(View.INVISIBLE);
						}
						management.bindAdapter();
					} else if ("1703".equals(result)) {
						if ("否".equals(accountInfo)) {
							management.addButton.setVisibility(View.INVISIBLE);
							management.showManualAddDenied();
						} else if ("是".equals(accountInfo)) {
							// After the only card is deleted, a "1703" reply with "是" finishes the
							// screen instead of opening the add-card screen.
							if (management.hasSingleCard
									&& "action_delete"
											.equals(management.actionFlag)) {
								management.hasSingleCard = false;
								// The reset value is a single space, so it can no longer match
								// "action_delete".
								management.actionFlag = " ";
								management.finish();
								return;
							}
							management.addButton.setVisibility(View.VISIBLE);
							BankCardManagement.access$5600(management, false);
						}
						if (object.has("提现银行卡信息列表")) {
							JSONArray array = object
									.getJSONArray("提现银行卡信息列表");
							BankCardManagement.access$5100(management, array);
						}
						management.bindAdapter();
						management.noCardIcon.setVisibility(View.VISIBLE);
					} else {
						management.showMessage(object.getString("结果描述"));
					}
				}
			}
		} catch (JSONException e) {
			CommonUtils.logMessage("e= "+ e.toString());
			management.showMessage(e.toString());
		}

	}

}
