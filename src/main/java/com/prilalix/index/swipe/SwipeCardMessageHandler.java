/*
 * Handler that refreshes activity.city with CommonUtils.getLocationJson for messages 0 and 1 alike
 * and ignores every other message code. It uses the looper of the thread that constructs it, since
 * no Looper is passed.
 */
package com.prilalix.index.swipe;

import android.os.Handler;
import android.os.Message;

import com.prilalix.common.util.CommonUtils;

class SwipeCardMessageHandler extends Handler {
    final SwipeCardActivity activity;
    
    SwipeCardMessageHandler(SwipeCardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                activity.city = CommonUtils.getLocationJson(activity);
                break;
            }

            case 1: {
                activity.city = CommonUtils.getLocationJson(activity);
                break;
            }

            default:
                break;
        }
    }
}
