/*
 * When the fade animation ends, this hides the elf image entirely and makes the bank-card image
 * invisible while it keeps its layout space. Then, only if continueAfterFade is set, it posts
 * MSG_SUCCESS to uiHandler.
 */
package com.prilalix.index.swipe;

import android.view.View;
import android.view.animation.Animation;

class SwipeGetSnAnimFadeListener implements Animation.AnimationListener {

	final SwipeGetSnActivity activity;

	SwipeGetSnAnimFadeListener(SwipeGetSnActivity owner) {
		this.activity = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.ivElfEx.setVisibility(View.GONE);
		activity.ivReceiptBankCard.setVisibility(View.INVISIBLE);

		if (activity.continueAfterFade) {
			activity.uiHandler.sendEmptyMessage(SwipeGetSnActivity.MSG_SUCCESS);
		}
	}
}
