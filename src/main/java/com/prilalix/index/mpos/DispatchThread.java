/*
 * Picks the request to send from the static track type and the request type. Track 2 pays by
 * amount. Track 5 sends a transfer (607), a credit-card repayment (608) or an amount payment
 * (610). Any other track runs the check query.
 */
package com.prilalix.index.mpos;

/**
 * 根据类型进行分发
 *
 */
class DispatchThread extends Thread {
	
	TransactionService service;

	DispatchThread(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		if (TransactionService.currentTrackType == 2) {
			service.requestAmountPay();
		} else if (TransactionService.currentTrackType == 5) {
			if (service.reqType == 607) {
				service.requestPayment("transfer");
			} else if (service.reqType == 608) {
				service.requestPayment("payforcreditcard");
			} else if (service.reqType == 610) {
				service.requestAmountPay();
			}
		} else {
			service.requestCheckQuery();
		}
	}
}
