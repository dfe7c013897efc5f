/*
 * Handler mapping message codes 10 to 14 and 16 onto terminal commands: battery check, serial
 * number, command "31", command "00" with payMoney, give-up, and library initialisation.
 */
package com.prilalix.index.misplus;

import android.os.Handler;
import android.os.Message;

class CommandHandler extends Handler {
	final MISPlusConAndSwipeActivity activity;
	
	CommandHandler(MISPlusConAndSwipeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 10:
			MISPlusConAndSwipeActivity.btLib.cmdDetectBattery();
			break;
		case 11:
			MISPlusConAndSwipeActivity.btLib.cmdGetTerminalSN();
			break;
		case 12:
			activity.sendCommand("31", null, -1L);
			break;
		case 13:
			// payMoney is read when the message is handled, not when it was sent.
			activity.sendCommand("00", activity.payMoney, -1L);
			break;
		case 14:
			MISPlusConAndSwipeActivity.btLib.cmdGiveUpAction();
			break;
		case 16:
			activity.initBtLib();
			break;
		default:
			break;
		}
	}
}
