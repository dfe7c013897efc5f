/*
 * Drives the card reader's display on a thread with a prepared Looper. Action 5 shows an amount
 * with a label, action 1 passes no text, and any other action shows the "enter amount" prompt.
 */
package com.prilalix.index.mpos;

import android.os.Looper;

import com.prilalix.common.util.CommonUtils;

/**
 * 显示金额线程
 *
 */
class DisplayAmountThread extends Thread {
	
	final int action;
	
	TransactionService service;

	DisplayAmountThread(TransactionService service, int i) {
		super();
		this.service = service;
		action = i;
	}

	@Override
	public void run() {
		Looper.prepare();
		if (action == 5) {
			double d = 0.0;
			String s = "";
			// Transfer (607) and repayment (608) take the amount from transBean and consume (610)
			// takes it from payMoney. Any other type shows 0 with an empty label.
			if (service.reqType == 607) {
				s = " 转账金额：";
				d = Double.parseDouble(service.transBean.getTransferAmount());
			} else if (service.reqType == 608) {
				s = " 还款金额：";
				d = Double.parseDouble(service.transBean.getTransferAmount());
			} else if (service.reqType == 610) {
				s = " 消费金额：";
				d = Double.parseDouble(service.payMoney);
			}
			// The amount goes out in cents as 12 zero-padded digits, rounded to a whole number:
			// 12.34 gives "000000001234".
			String s1 = String.format("%012.0f", new Object[] { Double.valueOf(100D * d) });
			CommonUtils.logMessage("display:" + s);
			service.bluetoothDevice.display(0, action, s1, null, s);
		} else if (action == 1) {
			service.bluetoothDevice.display(0, action, null, null, null);
		} else {
			service.bluetoothDevice.display(0, action, null, null, " 请输入金额：");
		}
	}
}
