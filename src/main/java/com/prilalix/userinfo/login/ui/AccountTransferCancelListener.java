/*
 * Cancels every pending request on AccountTransferActivity's shared requester when the user
 * cancels the progress dialog shown by verifyAccount.
 */
package com.prilalix.userinfo.login.ui;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class AccountTransferCancelListener implements DialogInterface.OnCancelListener {

	final AccountTransferActivity activity;

	AccountTransferCancelListener(AccountTransferActivity ata) {
		this.activity = ata;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		CommonUtils.logMessage("onCancelonCancel");
		activity.requester.cancelAll();

	}

}
