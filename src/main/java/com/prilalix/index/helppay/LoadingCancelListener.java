/*
 * Cancel handler for a loading dialog on the bank list screen that logs the cancel and cancels the
 * requests of the network object it was given.
 */
package com.prilalix.index.helppay;

import android.content.DialogInterface;

import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;

class LoadingCancelListener implements DialogInterface.OnCancelListener {
	final HelpRepayBankListActivity activity; 
	/**
	 * Requests are cancelled on this object, which is passed in at construction rather than read
	 * from the activity.
	 */
	final VolleyNetwork requestTask;
	
	LoadingCancelListener(HelpRepayBankListActivity act, VolleyNetwork task) {
		activity = act;
		requestTask = task;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		CommonUtils.logMessage("onCancelonCancel");
		requestTask.cancelAll();
	}

}
