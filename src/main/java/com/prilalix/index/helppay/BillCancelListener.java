/*
 * Cancel handler for a dialog on the bill screen: cancelling the dialog logs it and calls
 * cancelAll on the activity's request object.
 */
package com.prilalix.index.helppay;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class BillCancelListener implements DialogInterface.OnCancelListener {

	final HelpRepayBillActivity activity; 
	BillCancelListener(HelpRepayBillActivity act) {
		activity = act;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		CommonUtils.logMessage("onCancelonCancel");
		activity.request.cancelAll();
	}

}
