/*
 * Runs the activity's countdown off the UI thread with code 101, which ResendCountdownHandler
 * handles as the voice-button countdown.
 */
package com.prilalix.common.ui;

/**
 * 语音码的倒计时线程
 *
 */
class VoiceCountdownThread extends Thread {
    final GetForgetPWDActivity activity;

    VoiceCountdownThread(GetForgetPWDActivity forgetPWDActivity) {
        super();
		this.activity = forgetPWDActivity;
	}

	@Override
    public void run() {
        activity.countdown(101);
    }
}
