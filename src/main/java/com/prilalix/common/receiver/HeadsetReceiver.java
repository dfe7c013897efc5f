/*
 * Turns headset plug broadcasts into a state code for one listener. The code is the system "state"
 * extra, except that a headset plugged in without a microphone is reported as 2. Media button
 * broadcasts are received but produce no callback.
 */
package com.prilalix.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * 获取电话线插入和拔下的状态
 */
public class HeadsetReceiver extends BroadcastReceiver {
    public HeadsetListener listener;
    /**
     * Stays -1 until the first plug broadcast, and is also -1 when that broadcast lacks the extra.
     */
    private int state = -1;

    public void setListener(HeadsetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            state = intent.getIntExtra("state", -1);
            //有字段microphone 有麦为1 无麦为0
            int hasMic = intent.getIntExtra("microphone", -1);
            // State 1 with microphone 0 becomes 2, and a missing microphone extra (-1) also turns
            // 1 into 2. State 0 stays 0 whatever the microphone value.
            if (hasMic != 1) {
                if (state == 1) {
                    state = 2;
                }
            }
            // Called on every plug broadcast, even when the state has not changed.
            if (null != listener) {
                listener.onHeadsetState(state);
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event =
                    (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null) {
                int keyCode = event.getAction();
            }
        }
    }

    public interface HeadsetListener {
        void onHeadsetState(int state);
    }
}
