/*
 * Animates the pay screen's settlement prompt. Message 101 clears promptReady, slides the prompt
 * out over one second and queues message 100 three seconds later. Message 100 slides it back to
 * the hidden offset, and PromptAnimatorListener then sets promptReady again.
 */
package com.prilalix.index.qrcpay;

import android.os.Handler;
import android.os.Message;

import com.nineoldandroids.animation.ObjectAnimator;

class QRCodeScanPromptHandler extends Handler {

	final QRCodePayActivity2 activity;

	QRCodeScanPromptHandler(QRCodePayActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 100:
			ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(activity.promptView,
					"translationX", new float[] { -(activity.promptView.getWidth() * 0.87F) });
			hideAnimator.setDuration(1000L);
			hideAnimator.addListener(new PromptAnimatorListener(this));
			hideAnimator.start();
			break;
		case 101: {
			// Cleared again here so taps are ignored until the hide animation ends.
			activity.promptReady = false;
			ObjectAnimator showAnimator = ObjectAnimator.ofFloat(activity.promptView,
					"translationX", new float[] { -activity.promptView.getWidth() * 0.1F });
			showAnimator.setDuration(1000L);
			showAnimator.start();
			// activity.promptHandler is the instance created in setupViews, so message 100 returns
			// to this handler.
			activity.promptHandler.sendEmptyMessageDelayed(100, 3000);
		}
		default:
			break;
		}
	}
}
