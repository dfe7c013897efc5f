/*
 * Ends the hide animation by making elfImage invisible. If showInsertHint is set,
 * MSG_INSERT_READER goes to uiHandler, which responds with playEntryAnimation; with the flag off,
 * no further animation is queued.
 */
package com.prilalix.index.swipe;

import android.view.View;
import android.view.animation.Animation;

class SwipeCardHideAnimationListener implements Animation.AnimationListener {
    final SwipeCardActivity activity;
    
    SwipeCardHideAnimationListener(SwipeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.elfImage.setVisibility(View.INVISIBLE);
        if (activity.showInsertHint) {
            activity.uiHandler.sendEmptyMessage(SwipeCardActivity.MSG_INSERT_READER);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
