/*
 * When the hide animation ends, this makes the elf image invisible but keeps its layout space. It
 * posts MSG_INSERT_PROMPT to uiHandler only if continueAfterHide is set, so the chain can be
 * stopped.
 */
package com.prilalix.index.swipe;

import android.view.View;
import android.view.animation.Animation;

class SwipeGetSnAnimHideListener implements Animation.AnimationListener {

	final SwipeGetSnActivity activity;

	SwipeGetSnAnimHideListener(SwipeGetSnActivity owner) {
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
		activity.ivElf.setVisibility(View.INVISIBLE);
		if (activity.continueAfterHide) {
			activity.uiHandler.sendEmptyMessage(SwipeGetSnActivity.MSG_INSERT_PROMPT);
		}
	}
}
