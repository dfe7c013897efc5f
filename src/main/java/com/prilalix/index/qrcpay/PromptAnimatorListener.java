/*
 * Listens to the prompt hide animation. When the animation ends, it sets promptReady so a tap can
 * slide the prompt out again; start, cancel and repeat do nothing.
 */
package com.prilalix.index.qrcpay;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

class PromptAnimatorListener implements AnimatorListener {

	final QRCodeScanPromptHandler handler;

	PromptAnimatorListener(QRCodeScanPromptHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		handler.activity.promptReady = true;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
