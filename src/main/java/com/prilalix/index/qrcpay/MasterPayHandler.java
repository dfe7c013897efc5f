/*
 * Slides the prompt view on QRCMasterPayActivity in and out. Message 101 clears messagePending,
 * slides the prompt out over one second and queues message 100 on the activity's handler three
 * seconds later. Message 100 slides the prompt back until only its edge shows, with
 * SlideAnimatorListener attached.
 */
package com.prilalix.index.qrcpay;

import android.os.Handler;
import android.os.Message;

import com.nineoldandroids.animation.ObjectAnimator;

class MasterPayHandler extends Handler {

	final QRCMasterPayActivity activity;

	MasterPayHandler(QRCMasterPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 100:// 隐藏提示消息的动画。
			// The hidden offset keeps 13% of the width on screen. For example, a width of 400
			// gives translationX -348, leaving 52 px visible.
			ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(activity.promptView,
					"translationX", new float[] { -(activity.promptView.getWidth() * 0.87F) });
			hideAnimator.setDuration(1000L);
			hideAnimator.addListener(new SlideAnimatorListener(this));
			hideAnimator.start();
			break;
		case 101: {// 滑动出提示消息的动画
			activity.messagePending = false;
			ObjectAnimator showAnimator = ObjectAnimator.ofFloat(activity.promptView,
					"translationX", new float[] { -activity.promptView.getWidth() * 0.1F });
			showAnimator.setDuration(1000L);
			showAnimator.start();
			activity.handler.sendEmptyMessageDelayed(100, 3000);
		}
		default:
			break;
		}
	}
}
