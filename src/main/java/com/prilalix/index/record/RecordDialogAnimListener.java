/*
 * Calls dismiss on the activity's filter popup when the animation it listens to ends, skipping the
 * call if no popup is set; the start and repeat callbacks do nothing.
 */
package com.prilalix.index.record;

import android.view.animation.Animation;

/**
 * 动画监听器
 */
class RecordDialogAnimListener implements Animation.AnimationListener {
    final RecordActivity activity;

    RecordDialogAnimListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.filterPopup != null) {
            activity.filterPopup.dismiss();
        }

    }
}
