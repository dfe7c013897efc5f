/*
 * Turns countdown ticks into button updates on the forgotten-password screen. Code 100 carries the
 * SMS countdown and 101 the voice countdown, the same codes the two countdown threads pass to
 * activity.countdown. In both cases obj holds the remaining seconds as a String. A value of "1"
 * counts as the last tick and re-enables and restyles both buttons.
 */
package com.prilalix.common.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.net.dacaishen.R;

/**
 * 再次发送的倒计时处理器
 *
 */
class ResendCountdownHandler extends Handler {
    final GetForgetPWDActivity activity;

    ResendCountdownHandler(GetForgetPWDActivity forgetPWDActivity,
			Looper looper) {
		// Messages run on the supplied looper's thread, so it must be the UI looper for these view
		// calls to be allowed.
		super(looper);
		this.activity = forgetPWDActivity;
	}

	@Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 100:
            String smsCount = (String) msg.obj;
            activity.smsCodeButton.setText(smsCount);
            if ("1".equals(smsCount)) {
                activity.smsCodeButton.setEnabled(true);
                activity.voiceCodeButton.setVisibility(View.VISIBLE);
                activity.enableVoiceButton();
                activity.smsCodeButton.setBackgroundResource(
                        R.drawable.button_blue_selector);
                activity.voiceCodeButton.setBackgroundResource(
                        R.drawable.button_blue_selector);
                // This overwrites the "1" set just above, so the final tick shows "获取" instead of
                // a number.
                activity.smsCodeButton.setText("获取");
            }
            break;
        case 101:
            String voiceCount = (String) msg.obj;
            activity.voiceCodeButton.setText(voiceCount + "秒后可以重新发送");
            if ("1".equals(voiceCount)) {
                activity.smsCodeButton.setEnabled(true);
                activity.enableVoiceButton();
                activity.voiceCodeButton.setEnabled(true);
                activity.smsCodeButton.setBackgroundResource(
                        R.drawable.button_blue_selector);
                activity.voiceCodeButton.setBackgroundResource(
                        R.drawable.button_blue_selector);
                activity.voiceCodeButton.setText("点击重新获取语音验证");
            }
            break;
        default:
            break;
        }
    }
}
