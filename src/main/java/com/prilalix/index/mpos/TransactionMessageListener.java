/*
 * Forwards each message from the bluetooth MessageCallback straight to
 * TransactionService.handleMessage, keeping no state of its own.
 */
package com.prilalix.index.mpos;

import android.os.Message;

import com.prilalix.bluetooth.MessageCallback;

class TransactionMessageListener implements MessageCallback {
	final TransactionService service;

	TransactionMessageListener(TransactionService service) {
		this.service = service;
	}

	@Override
	public void onMessage(Message msg) {
		service.handleMessage(msg);
	}
}
