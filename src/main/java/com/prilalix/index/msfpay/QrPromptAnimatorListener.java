package com.prilalix.index.msfpay;

import com.c.a.Animator;

class QrPromptAnimatorListener implements Animator.AnimatorListener {
	final QrPromptHandler qrHandler;

	QrPromptAnimatorListener(QrPromptHandler qrHandler) {
		this.qrHandler = qrHandler;
	}

	@Override
	public void a(Animator animator) {
	}

	@Override
	public void b(Animator animator) {
		// Re-enables prompt taps once the hide animation calls back.
		qrHandler.activity.scanEnabled = true;
	}

	@Override
	public void c(Animator animator) {
	}
	
}
