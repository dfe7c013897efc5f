/*
 * Fills the verification-code field of GetForgetPWDActivity from a message whose what is 0 and
 * whose obj is the code String. Null codes and other message types are ignored.
 */
package com.prilalix.common.ui;

import android.os.Handler;
import android.os.Message;

/**
 * 结果内容的处理器
 *
 */
class ResultTextHandler extends Handler {
    final GetForgetPWDActivity activity;

    ResultTextHandler(GetForgetPWDActivity forgetPWDActivity) {
        // Binds to the constructing thread's looper.
        super();
		this.activity = forgetPWDActivity;
	}

	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 0:
            String verificationCode = (String) msg.obj;
            if (verificationCode != null) {
                activity.verificationCodeEdit.setText(verificationCode);
            }

            break;

        default:
            break;
        }

    }
}
