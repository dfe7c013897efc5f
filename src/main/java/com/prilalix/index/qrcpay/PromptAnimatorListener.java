package com.prilalix.index.qrcpay;

class PromptAnimatorListener implements com.c.a.a_2.a_3 {

	final QRCodeScanPromptHandler handler;

	PromptAnimatorListener(QRCodeScanPromptHandler handler) {
		this.handler = handler;
	}

	@Override
	public void a(com.c.a.a_2 animation) {
	}

	/**
	 * The only callback here that acts: once the hide animation has run, the prompt can be tapped
	 * again.
	 */
	@Override
	public void b(com.c.a.a_2 animation) {
		handler.activity.promptReady = true;
	}

	@Override
	public void c(com.c.a.a_2 animation) {
	}
}
