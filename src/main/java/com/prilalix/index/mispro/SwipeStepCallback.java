/*
 * Callback carrying one answer text: success merges it into answerData and shows the next problem,
 * dispatching after the last one; failure cancels any pending read and schedules a new one.
 */
package com.prilalix.index.mispro;

import com.prilalix.common.util.CommonUtils;

class SwipeStepCallback
        implements com.prilalix.xqd.common.callback.ResultCallback {

    final MISProSwipeCardActivity activity;
    final String text;

    SwipeStepCallback(MISProSwipeCardActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onSuccess() {
        activity.answerData = CommonUtils.padBinaryString(activity.answerData, text);
        if (activity.problemIndex < activity.problemList.length() - 1) {
            activity.problemIndex++;
            activity.showProblem();
            return;
        }
        // All problems answered.
        activity.dispatchByReqType();
    }

    @Override
    public void onFailure() {
        // Clearing the flag first means a later failure during the same wait skips the give-up
        // command.
        if (activity.swipeWaiting) {
            activity.swipeWaiting = false;
            MISProSwipeCardActivity.audioLib.cmdGiveUpAction();
        }
        activity.scheduleTrackRead();
    }
}
