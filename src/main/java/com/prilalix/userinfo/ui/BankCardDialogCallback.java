/*
 * Confirm callback for the add-card dialog. A "person" bankType goes on to card input with the
 * card number and legalPerson; any other type submits the company add. Cancel does nothing.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class BankCardDialogCallback implements ResultCallback {

	final AddBankCardActivity activity;

	final String cardNo;

	BankCardDialogCallback(AddBankCardActivity activity, String cardNo) {
		this.activity = activity;
		this.cardNo = cardNo;
	}

	@Override
	public void onSuccess() {
		if ("person".equals(activity.bankType)) {
			String inputName = activity.legalPerson;
			activity.goToBankcardInput(cardNo, inputName);
		}else{
			String inputName = activity.userName;
			activity.submitCompanyAdd();
		}
	}

	@Override
	public void onFailure() {
	}

}
