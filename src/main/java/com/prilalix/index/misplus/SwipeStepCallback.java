/*
 * Each successful step adds its data into answerData and moves on to the next problem. After the
 * last problem it calls dispatchRequest, and a failed step gives up and schedules a new track
 * read.
 */
package com.prilalix.index.misplus;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.xqd.common.callback.ResultCallback;

class SwipeStepCallback implements ResultCallback {
	final MISPlusConAndSwipeActivity activity;
	
	final String data;

	SwipeStepCallback(MISPlusConAndSwipeActivity mISPlusConAndSwapActivity, String data) {
		this.activity = mISPlusConAndSwapActivity;
		this.data = data;
	}

	@Override
	public void onSuccess() {
		// answerData builds up across steps, so the order of the steps decides the result passed
		// to padBinaryString.
		activity.answerData = CommonUtils.padBinaryString(activity.answerData, data);
		if (activity.problemIndex < activity.problemList.length()-1) {
			activity.problemIndex++;
			activity.showProblem();
		}
		else {
			// Runs only once every problem has been answered.
			activity.dispatchRequest();
		}
	}

	@Override
	public void onFailure() {
		MISPlusConAndSwipeActivity.btLib.cmdGiveUpAction();
		activity.scheduleGetTrack();
	}
}
