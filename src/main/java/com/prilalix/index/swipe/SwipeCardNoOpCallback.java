/*
 * ResultCallback whose success and failure handlers both do nothing; it holds a
 * PrintMessageHandler reference.
 */
package com.prilalix.index.swipe;

import com.prilalix.xqd.common.callback.ResultCallback;

class SwipeCardNoOpCallback implements ResultCallback {

	final PrintMessageHandler owner;

	SwipeCardNoOpCallback(PrintMessageHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess() {
	}

	@Override
	public void onFailure() {
	}
}
