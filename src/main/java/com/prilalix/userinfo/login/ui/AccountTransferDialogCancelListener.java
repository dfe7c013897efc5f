/*
 * Cancels all pending requests on AccountTransferActivity's requester when the user cancels the
 * progress dialog shown by submitTransfer, logging the cancellation first.
 */
package com.prilalix.userinfo.login.ui;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class AccountTransferDialogCancelListener implements DialogInterface.OnCancelListener {

	final AccountTransferActivity activity;

	AccountTransferDialogCancelListener(AccountTransferActivity ata) {
		this.activity = ata;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		CommonUtils.logMessage("onCancelonCancel");
		activity.requester.cancelAll();

	}

}
