/*
 * Device callback with empty success and failure handlers; it only keeps a reference to the
 * connect handler.
 */
package com.prilalix.index.mpos;

import com.prilalix.xqd.common.callback.ResultCallback;

class SilentDeviceCallback implements ResultCallback {
	
	MposConnectHandler connectHandler;

	SilentDeviceCallback(MposConnectHandler connectHandler) {
		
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
