/*
 * On success it resets the device, pauses 500 ms and then starts the update; on failure it closes
 * the update screen.
 */
package com.prilalix.index.mpos;

import com.prilalix.xqd.common.callback.ResultCallback;

/**
 * 开始更新
 *
 */
class UpdateCallback implements ResultCallback {
	
	MposUpdateConnectActivity activity;

	UpdateCallback(MposUpdateConnectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onFailure() {
		activity.finish();
	}

	@Override
	public void onSuccess() {
		activity.btDevice.reset();
		try {
			// The pause blocks the calling thread, and if it is interrupted, the interrupt is
			// logged and the update still starts.
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		activity.startUpdate();
	}

}
