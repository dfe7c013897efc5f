package com.prilalix.index.qrcpay;

import android.os.Handler;
import android.os.Message;

class MasterPayHandler extends Handler {

	final QRCMasterPayActivity activity;

	MasterPayHandler(QRCMasterPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Slides the prompt left by 87% of its width over 1 s; at 300 px wide it ends at -261,
		// leaving 39 px visible.
		case 100:// 隐藏提示消息的动画。
			com.c.a.j hideAnimator = com.c.a.j.a(activity.promptView,
					"translationX", new float[] { -(activity.promptView.getWidth() * 0.87F) });
			hideAnimator.b(1000L);
			hideAnimator.a(new SlideAnimatorListener(this));
			hideAnimator.a();
			break;
		// No break here: it falls into default, which only breaks.
		case 101: {// 滑动出提示消息的动画
			activity.messagePending = false;
			com.c.a.j showAnimator = com.c.a.j.a(activity.promptView,
					"translationX", new float[] { -activity.promptView.getWidth() * 0.1F });
			showAnimator.b(1000L);
			showAnimator.a();
			// The prompt is hidden again 3 s after it is shown.
			activity.handler.sendEmptyMessageDelayed(100, 3000);
		}
		default:
			break;
		}
	}
}
