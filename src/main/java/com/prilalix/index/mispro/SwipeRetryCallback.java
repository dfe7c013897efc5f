/*
 * Callback that shows the activity's next problem, or after the last one asks for a new swipe,
 * cancels any pending read and schedules another.
 */
package com.prilalix.index.mispro;

class SwipeRetryCallback
        implements com.prilalix.xqd.common.callback.ResultCallback {

    final MISProSwipeCardActivity activity;

    SwipeRetryCallback(MISProSwipeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // With three problems, indices 0 and 1 advance; at index 2 the retry path runs.
        if (activity.problemIndex < activity.problemList.length() - 1) {
            activity.problemIndex++;
            activity.showProblem();
        } else {
            activity.showMessage("请重新刷卡");
            if (activity.swipeWaiting) {
                activity.swipeWaiting = false;
                MISProSwipeCardActivity.audioLib.cmdGiveUpAction();
            }
            activity.scheduleTrackRead();
        }
    }

    @Override
    public void onFailure() {
        // no-op
    }
}
