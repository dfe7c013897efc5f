/*
 * Routes animation messages to SwipeGetSnActivity: insert-prompt plays the bind animation, success
 * the start animation, detecting the end animation, and 200 calls the bind and then the start
 * animation.
 */
package com.prilalix.index.swipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 获取设备 SN 号的 Activity 的动画 Handler 处理器。
 * 
 */
class SwipeGetSnHandler extends Handler {
	final SwipeGetSnActivity activity;

	SwipeGetSnHandler(SwipeGetSnActivity owner, Looper looper) {
		super(looper);
		this.activity = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == SwipeGetSnActivity.MSG_INSERT_PROMPT) {
			activity.playBindAnimation();
		} else if (msg.what == SwipeGetSnActivity.MSG_SUCCESS) {
			activity.playStartAnimation();
		} else if (msg.what == SwipeGetSnActivity.MSG_DETECTING) {
			activity.playEndAnimation();
		} else if (msg.what == 200) {
			activity.playBindAnimation();
			activity.playStartAnimation();
		}
	}
}
