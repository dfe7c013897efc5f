/*
 * Advances to the next entry of problemList and shows it. After the last entry it asks for the
 * card again, gives up, and schedules a new track read. Failure does nothing.
 */
package com.prilalix.index.misplus;

import com.prilalix.xqd.common.callback.ResultCallback;

class SwipeRetryCallback implements ResultCallback {
	final MISPlusConAndSwipeActivity activity;

	SwipeRetryCallback(MISPlusConAndSwipeActivity mISPlusConAndSwapActivity) {
		this.activity = mISPlusConAndSwapActivity;
	}

	@Override
	public void onSuccess() {
		// With a length of 3, indexes 0 and 1 advance, and index 2 falls through to the retry
		// below.
		if (activity.problemIndex < activity.problemList.length()-1) {
			activity.problemIndex++;
			activity.showProblem();
		}
		else {
			activity.showMessage("请重新刷卡/插卡");
			MISPlusConAndSwipeActivity.btLib.cmdGiveUpAction();
			try {
				// Blocks the calling thread for 200 ms between the give-up command and the new
				// track request.
				Thread.sleep(200);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			activity.scheduleGetTrack();
		}
	}

	@Override
	public void onFailure() {
	}
}
