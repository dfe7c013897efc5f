/*
 * When the final animation ends, this posts MSG_DETECTING to uiHandler only if continueAfterFinal
 * is set, so clearing that flag stops the chain here.
 */
package com.prilalix.index.swipe;

import android.view.animation.Animation;

class SwipeGetSnAnimFinalListener implements Animation.AnimationListener {

	final SwipeGetSnActivity activity;

	SwipeGetSnAnimFinalListener(SwipeGetSnActivity owner) {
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
		if (activity.continueAfterFinal) {
			activity.uiHandler.sendEmptyMessage(SwipeGetSnActivity.MSG_DETECTING);
		}
	}
}
