/*
 * At the end of the animation, hides elfExImage fully (GONE) and hides receiptCardImage while
 * keeping its layout space (INVISIBLE). Then, only if swipeEnabled, it sends MSG_READY so that
 * uiHandler plays the card-to-bank animation.
 */
package com.prilalix.index.swipe;

import android.view.View;
import android.view.animation.Animation;

class SwipeCardFlipAnimationListener implements Animation.AnimationListener {
	final SwipeCardActivity activity;
	
	SwipeCardFlipAnimationListener(SwipeCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onAnimationEnd(Animation animation) {
        activity.elfExImage.setVisibility(View.GONE);
        activity.receiptCardImage.setVisibility(View.INVISIBLE);
        if (activity.swipeEnabled) {
        	activity.uiHandler.sendEmptyMessage(SwipeCardActivity.MSG_READY);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
    
}
