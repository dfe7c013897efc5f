/*
 * Polls the payment status for MSFQRCodePayActivity: after a 3-second wait it calls queryPayResult
 * every 3 seconds while active is true, or sends message 1 when offline.
 */
package com.prilalix.index.msfpay;

import com.prilalix.common.util.CommonUtils;

class QrPollThread extends Thread {
	final MSFQRCodePayActivity activity;

	QrPollThread(MSFQRCodePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			sleep(3000);
			while (activity.active) {
				if (CommonUtils.isNetworkConnected(activity)) {
						activity.queryPayResult();
				} else {
					activity.uiHandler.sendEmptyMessage(1);
				}
				sleep(3000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
