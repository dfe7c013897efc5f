/*
 * A second device callback whose success and failure handlers are also empty; it only keeps the
 * connect handler reference.
 */
package com.prilalix.index.mpos;

import com.prilalix.xqd.common.callback.ResultCallback;

class SilentDeviceCallbackSecond implements ResultCallback {
	
	MposConnectHandler connectHandler;

	SilentDeviceCallbackSecond(MposConnectHandler connectHandler) {
		
		super();
		this.connectHandler = connectHandler;
	}

	@Override
	public void onFailure() {
	}

	@Override
	public void onSuccess() {
	}
}
