/*
 * Turns headset broadcast states into plug and earphone fields on QDDrveSo, then passes the raw
 * state to its handsetPlug.
 */
package com.prilalix.xqd.common.driver;

import com.prilalix.common.receiver.HeadsetReceiver;
import com.prilalix.common.util.CommonUtils;

/**
 * 插拔状态监听
 */

class HeadsetPlugHandler implements HeadsetReceiver.HeadsetListener {
	final QDDrveSo driveSo;

	HeadsetPlugHandler(QDDrveSo driveSo) {
		this.driveSo = driveSo;
	}

	@Override
	public void onHeadsetState(int state) {

		CommonUtils.logMessage("耳机监听状态：" + state);

		// 1 为已插入，2 为耳机，0 为拔出
		if (state > 0) {
			this.driveSo.handsetPlugState = 1;
			// A state of 1 leaves handsetEarphoneState unchanged.
			if (state == 2) {
				this.driveSo.handsetEarphoneState = 2;
			}
		} else {

			this.driveSo.handsetEarphoneState = 0;
			this.driveSo.handsetPlugState = 0;
		}
		driveSo.handsetPlug(state);
	}
}
