/*
 * On success this folds the step's card data into the activity's fee through
 * CommonUtils.padBinaryString. It then loads the next question or, after the last one, initialises
 * the driver with true; failure does nothing.
 */
package com.prilalix.index.swipe;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.xqd.common.callback.ResultCallback;

class SwipeCardStepCallback implements ResultCallback {

	final SwipeCardActivity activity;
	final String cardData;

	SwipeCardStepCallback(SwipeCardActivity owner, String cardData) {
		this.activity = owner;
		this.cardData = cardData;
	}

	@Override
	public void onSuccess() {
		activity.fee = CommonUtils.padBinaryString(activity.fee, cardData);
		if (activity.questionIndex < activity.questions.length() - 1) {
			activity.questionIndex++;
			activity.loadQuestion();
		} else {
			activity.initDriver(true);
		}
	}

	@Override
	public void onFailure() {
	}
}
