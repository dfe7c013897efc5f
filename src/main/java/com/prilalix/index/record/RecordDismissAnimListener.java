/*
 * Calls dismiss on the activity's filter popup when the animation it listens to ends, if the popup
 * is set; the start and repeat events are ignored.
 */
package com.prilalix.index.record;

import android.view.animation.Animation;

class RecordDismissAnimListener implements Animation.AnimationListener {
    final RecordActivity activity;

    RecordDismissAnimListener(RecordActivity activity) {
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
