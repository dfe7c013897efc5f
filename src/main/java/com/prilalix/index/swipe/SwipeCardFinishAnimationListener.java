/*
 * When the animation ends and activity.detecting is still true, sends MSG_CHECKING to uiHandler,
 * which plays the return animation; if detecting is false, the chain stops here.
 */
package com.prilalix.index.swipe;

import android.view.animation.Animation;

class SwipeCardFinishAnimationListener implements Animation.AnimationListener {
    final SwipeCardActivity activity;

    SwipeCardFinishAnimationListener(SwipeCardActivity activity) {
        this.activity = activity;
    }
   
    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.detecting) {
        	activity.uiHandler.sendEmptyMessage(SwipeCardActivity.MSG_CHECKING);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
