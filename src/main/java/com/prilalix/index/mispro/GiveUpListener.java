package com.prilalix.index.mispro;

/**
 * Callback that sends the give-up command to the card reader when
 * {@link #onSuccess()} is invoked.
 */
class GiveUpListener
        implements com.prilalix.xqd.common.callback.ResultCallback {

    final MISProSwipeCardActivity activity;

    GiveUpListener(MISProSwipeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // Assumes the static audioLib is still set; case 15 of SwipeCardHandler releases it to
        // null.
        MISProSwipeCardActivity.audioLib.cmdGiveUpAction();
    }

    @Override
    public void onFailure() {
        // no-op
    }
}
