/*
 * Callback for the signature-upload retry alert. Retry uploads the activity's userSignature again
 * with the listener's enableNext flag, and cancel re-enables a button so the user is not left
 * stuck.
 */
package com.prilalix.index.swipe;

import cn.net.dacaishen.R;

import com.prilalix.xqd.common.callback.ResultCallback;

class ConsumeSignRetryCallback implements ResultCallback {

	final ConsumeSignResponseListener owner;

	ConsumeSignRetryCallback(ConsumeSignResponseListener owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess() {
		if (owner.enableNext) {
			owner.activity.uploadSignature(owner.activity.userSignature, true);
		} else {
			owner.activity.uploadSignature(owner.activity.userSignature, false);
		}
	}

	@Override
	public void onFailure() {
		if (owner.enableNext) {
			owner.activity.submitButton.setEnabled(true);
			owner.activity.submitButton
					.setBackgroundResource(R.drawable.button_blue_selector);
		} else {
			owner.activity.printButton.setEnabled(true);
			owner.activity.printButton
					.setBackgroundResource(R.drawable.button_blue_selector);
		}
	}
}
