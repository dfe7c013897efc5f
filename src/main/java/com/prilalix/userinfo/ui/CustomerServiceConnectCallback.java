/*
 * Connect callback for the IM client used by CustomerServiceActivity; success forwards the user id
 * to onConnected, which has an empty body, and token or connection errors are ignored.
 */
package com.prilalix.userinfo.ui;

import io.rong.imlib.RongIMClient;

class CustomerServiceConnectCallback extends RongIMClient.ConnectCallback {
	
	final CustomerServiceActivity activity;

	CustomerServiceConnectCallback(CustomerServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTokenIncorrect() {

	}

	@Override
	public void onSuccess(String userId) {
		onConnected(userId);
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {

	}

	public void onConnected(String userId) {
	}

	
}
