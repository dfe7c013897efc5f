/*
 * Confirmation callback for the repay money screen: on success it calls submitOrder, passing the
 * string 确定; failure does nothing.
 */
package com.prilalix.index.helppay;

import com.prilalix.xqd.common.callback.ResultCallback;

class MoneyConfirmCallback implements ResultCallback {

	final HelpRepayMoneyActivity activity; 
	
	MoneyConfirmCallback(HelpRepayMoneyActivity act) {
		activity = act;
	}
	
	@Override
	public void onSuccess() {
		activity.submitOrder("确定");
	}

	@Override
	public void onFailure() {

	}

}
