/*
 * Fills VerifyCodeActivity's code input from messages posted to this handler; a message with what
 * 0 sets its String obj as the input text.
 */
package com.prilalix.index.withdraw;

import android.os.Handler;
import android.os.Message;

class VerifyCodeHandler extends Handler {
    private final VerifyCodeActivity activity;

    VerifyCodeHandler(VerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                // A null obj is skipped; a non-String obj would throw ClassCastException.
                String vcode = (String) msg.obj;
                if (vcode != null) {
                    activity.codeInput.setText(vcode);
                }
                break;
        }
    }
}
