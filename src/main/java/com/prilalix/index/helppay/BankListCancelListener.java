/*
 * Stops the bank list screen's network work when a dialog is cancelled: it logs the cancel, then
 * calls cancelAll on the activity's netHelper.
 */
package com.prilalix.index.helppay;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class BankListCancelListener implements DialogInterface.OnCancelListener {
	final HelpRepayBankListActivity activity; 
	
	BankListCancelListener(HelpRepayBankListActivity act) {
		activity = act;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		CommonUtils.logMessage("onCancelonCancel");
		activity.netHelper.cancelAll();
	}
}
