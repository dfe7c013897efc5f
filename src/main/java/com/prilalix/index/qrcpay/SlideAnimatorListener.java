package com.prilalix.index.qrcpay;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

class SlideAnimatorListener implements AnimatorListener {

    final MasterPayHandler owner;

    SlideAnimatorListener(MasterPayHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Only the end has an effect: it marks a message as pending on the owner's activity. The
     * other callbacks do nothing.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        owner.activity.messagePending = true;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
