/*
 * Confirm handler for the alert shown by SwingPhoneResponseListener: it finishes that listener's
 * activity through ActivityStack. Cancel leaves the screen open.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.common.base.ActivityStack;
import com.prilalix.xqd.common.callback.ResultCallback;

class SwingPhoneDialogCallback implements ResultCallback {

	final SwingPhoneResponseListener owner;
	
	SwingPhoneDialogCallback(SwingPhoneResponseListener owner){
		this.owner = owner;
	}
	
	@Override
	public void onSuccess() {
		ActivityStack.getInstance().finishActivity(owner.activity);
	}

	@Override
	public void onFailure() {
	}

}
