/*
 * Result callback that sends the give-up command through the activity's static Bluetooth library
 * on success and does nothing on failure.
 */
package com.prilalix.index.misplus;

import com.prilalix.xqd.common.callback.ResultCallback;

class CancelActionCallback implements ResultCallback {
	final MISPlusConAndSwipeActivity activity;
	
	CancelActionCallback(MISPlusConAndSwipeActivity mISPlusConAndSwapActivity) {
		this.activity = mISPlusConAndSwapActivity;
	}

	@Override
	public void onSuccess() {
		MISPlusConAndSwipeActivity.btLib.cmdGiveUpAction();
	}

	@Override
	public void onFailure() {
	}
}
