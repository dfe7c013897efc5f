/*
 * Result callback that closes the BankCardManagement screen on success and does nothing on
 * failure, so the screen then stays open.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class BankCardManagementCallback implements ResultCallback {
	
	final BankCardManagement management;

	BankCardManagementCallback(BankCardManagement management) {
		this.management = management;
	}
	
	@Override
	public void onSuccess() {
		management.finish();
	}

	@Override
	public void onFailure() {}
	
}
