/*
 * Calls SubmitDataActivity.submitData when the ResultCallback reports success. Failure does
 * nothing, so no submission starts.
 */
package com.prilalix.userinfo.salesamount.activity;

import com.prilalix.xqd.common.callback.ResultCallback;

class SubmitDataCallback implements ResultCallback {
	final SubmitDataActivity outer;

	SubmitDataCallback(SubmitDataActivity submitdataactivity) {
		outer = submitdataactivity;

	}

	@Override
	public void onSuccess() {
		outer.submitData();
	}
	
	@Override
	public void onFailure() {

	}
}
