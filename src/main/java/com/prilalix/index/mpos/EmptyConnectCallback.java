/*
 * Connection callback whose success and failure handlers do nothing; it only keeps a reference to
 * the activity.
 */
package com.prilalix.index.mpos;

import com.prilalix.xqd.common.callback.ResultCallback;

class EmptyConnectCallback implements ResultCallback {
	
	MposConnectActivity activity;

	EmptyConnectCallback(MposConnectActivity activity) {

		super();
		this.activity = activity;
	}

	@Override
	public void onFailure() {
	}

	@Override
	public void onSuccess() {
	}
}
