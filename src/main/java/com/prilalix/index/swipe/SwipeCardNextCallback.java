/*
 * On success this moves to the next question, or after the last one posts message 3 to the
 * activity's handler; failure does nothing.
 */
package com.prilalix.index.swipe;

import com.prilalix.xqd.common.callback.ResultCallback;

class SwipeCardNextCallback implements ResultCallback {

	final SwipeCardActivity activity;

	SwipeCardNextCallback(SwipeCardActivity owner) {
		this.activity = owner;
	}

	@Override
	public void onSuccess() {
		if (activity.questionIndex < activity.questions.length() - 1) {
			activity.questionIndex++;
			activity.loadQuestion();
		} else {
			activity.handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void onFailure() {
	}
}
