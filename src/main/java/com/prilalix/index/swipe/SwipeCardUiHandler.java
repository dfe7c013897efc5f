/*
 * Handler on the looper given at construction that turns each animation message into the next
 * animation call. MSG_INSERT_READER plays the entry animation, MSG_READY the card-to-bank one and
 * MSG_CHECKING the return one, while code 200 plays entry then card-to-bank in that order. Other
 * codes do nothing.
 */
package com.prilalix.index.swipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SwipeCardUiHandler extends Handler {
	final SwipeCardActivity activity;
	
	SwipeCardUiHandler(SwipeCardActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}
	
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == SwipeCardActivity.MSG_INSERT_READER) {
        	activity.playEntryAnimation();
        } else if (msg.what == SwipeCardActivity.MSG_READY) {
        	activity.playCardToBankAnimation();
        } else if (msg.what == SwipeCardActivity.MSG_CHECKING) {
        	activity.playReturnAnimation();
        } else if (msg.what == 200) {
        	activity.playEntryAnimation();
        	activity.playCardToBankAnimation();
        }
    }
}
