/*
 * Animates the scan prompt: 101 disables taps, slides it to -0.1 of its width and queues 100 three
 * seconds later, which slides it back to -0.87 and re-enables taps when done.
 */
package com.prilalix.index.msfpay;

import android.os.Handler;
import android.os.Message;

import com.nineoldandroids.animation.ObjectAnimator;

class QrPromptHandler extends Handler {
	final MSFQRCodePayActivity activity;

	QrPromptHandler(MSFQRCodePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 100:
			// For a 400 px prompt, 0.87 gives -348 px, leaving 52 px visible; 0.1 in code 101
			// gives -40 px.
			ObjectAnimator oa3 = ObjectAnimator.ofFloat(activity.promptText,
					"translationX",
					new float[]{-(activity.promptText.getWidth() * 0.87F)});
			oa3.setDuration(1000L);
			oa3.addListener(new QrPromptAnimatorListener(this));
			oa3.start();
			break;
		case 101:
			activity.scanEnabled = false;
			ObjectAnimator oa = ObjectAnimator.ofFloat(activity.promptText,
					"translationX", new float[]{-activity.promptText.getWidth() * 0.1F});
			oa.setDuration(1000L);
			oa.start();
			activity.handler.sendEmptyMessageDelayed(100, 3000L);
			break;

		}
	}
}
