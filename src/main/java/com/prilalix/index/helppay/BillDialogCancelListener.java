/*
 * Behaves the same as BillCancelListener: when its dialog on the bill screen is cancelled, it logs
 * and calls cancelAll on the activity's request.
 */
package com.prilalix.index.helppay;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class BillDialogCancelListener implements DialogInterface.OnCancelListener {
	final HelpRepayBillActivity activity; 
	BillDialogCancelListener(HelpRepayBillActivity act) {
		activity = act;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		CommonUtils.logMessage("onCancelonCancel");
		activity.request.cancelAll();
	}

}
