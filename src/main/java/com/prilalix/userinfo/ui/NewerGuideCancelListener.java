/*
 * When the attached dialog is cancelled, it logs the event and calls cancelAll on the guide's
 * httpRequester so that pending replies are dropped.
 */
package com.prilalix.userinfo.ui;

import android.content.DialogInterface;

import com.prilalix.common.util.CommonUtils;

class NewerGuideCancelListener implements DialogInterface.OnCancelListener {

	final SettingNewerGuide guide;

	NewerGuideCancelListener(SettingNewerGuide guide) {
		this.guide = guide;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		CommonUtils.logMessage("onCancelonCancel");
		guide.httpRequester.cancelAll();
	}

}
