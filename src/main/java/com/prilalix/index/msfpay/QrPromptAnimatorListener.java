/*
 * Listens to the slide that hides the scan prompt again (QrPromptHandler code 100) and sets
 * scanEnabled when it ends, so the next tap on the prompt can slide it out; the other callbacks do
 * nothing.
 */
package com.prilalix.index.msfpay;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

class QrPromptAnimatorListener implements AnimatorListener {
	final QrPromptHandler qrHandler;

	QrPromptAnimatorListener(QrPromptHandler qrHandler) {
		this.qrHandler = qrHandler;
	}

	@Override
	public void onAnimationStart(Animator animator) {
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		qrHandler.activity.scanEnabled = true;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}
	
}
