/*
 * Runs the activity's countdown off the UI thread with code 100, which ResendCountdownHandler
 * treats as the SMS countdown.
 */
package com.prilalix.common.ui;

/**
 * 短信倒计时线程
 *
 */

class SmsCountdownThread extends Thread {
	final GetForgetPWDActivity activity;

	SmsCountdownThread(GetForgetPWDActivity forgetPWDActivity) {
		super();
		this.activity = forgetPWDActivity;
	}

	@Override
	public void run() {
		activity.countdown(100);
	}
}
