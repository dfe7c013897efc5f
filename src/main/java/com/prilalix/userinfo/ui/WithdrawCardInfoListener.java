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
					management.addCardLayout.setVisibility(View.VISIBLE);
					String result = object.getString("结果");
					// Both fields are read before the result is checked, so a body missing either
					// one throws even on an error result.
					String accountInfo = object.getString("是否可添加银行卡");
					management.accountType = object.getString("提现账户类型输出");
					if ("1".equals(result)) {
						if ("否".equals(accountInfo)) {
							management.addCardLayout.setVisibility(View.INVISIBLE);
							management.showMessage("该用户可以添加银行卡");
						} else {
							management.addCardLayout.setVisibility(View.VISIBLE);
						}
						if (object.has("提现银行卡信息列表")) {
							JSONArray array = object
									.getJSONArray("提现银行卡信息列表");
							management.renderCardList(array);
							// On "1" the list is rendered but kept invisible. On "1703" it is made
							// visible after updateView.
							management.cardListView.setVisibility(View.INVISIBLE);
						}
						management.updateView();
					} else if ("1703".equals(result)) {
						if ("否".equals(accountInfo)) {
							management.addCardLayout.setVisibility(View.INVISIBLE);
							management.showAddCardPrompt();
						} else if ("是".equals(accountInfo)) {
							// After a delete, a "1703" reply with "是" finishes the screen instead
							// of reloading the list.
							if (management.isDeleting
									&& "action_delete"
											.equals(management.pendingAction)) {
								management.isDeleting = false;
								// The reset value is a single space, so it can no longer match
								// "action_delete".
								management.pendingAction = " ";
								management.finish();
								return;
							}
							management.addCardLayout.setVisibility(View.VISIBLE);
							management.loadCardList(false);
						}
						if (object.has("提现银行卡信息列表")) {
							JSONArray array = object
									.getJSONArray("提现银行卡信息列表");
							management.renderCardList(array);
						}
						management.updateView();
						management.cardListView.setVisibility(View.VISIBLE);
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
