/*
 * Result callback tied to one bank row. On failure it passes the row position it was built with
 * back to the activity's selectBank.
 */
package com.prilalix.index.helppay;

import com.prilalix.xqd.common.callback.ResultCallback;

class BankRemoveListener implements ResultCallback {

	final HelpRepayBankListActivity activity; 
	final int position;
	
	BankRemoveListener(HelpRepayBankListActivity act, int pos) {
		activity = act;
		position = pos;
	}
	
	@Override
	public void onSuccess() {

	}

	@Override
	public void onFailure() {
		activity.selectBank(position);
	}

}
