/*
 * Runs once after setupViews, parking the prompt at -0.87 of its width; while the weichat_prompt
 * preference is still true it clears it and plays the reveal (message 101), otherwise it enables
 * taps at once.
 */
package com.prilalix.index.msfpay;

import cn.net.dacaishen.R;

import com.nineoldandroids.view.ViewHelper;
import com.prilalix.common.util.PrefsUtils;

class QrPromptStarter implements Runnable {
	final MSFQRCodePayActivity activity;

	QrPromptStarter(MSFQRCodePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ViewHelper.setTranslationX(activity.promptText, -(activity.promptText.getWidth() * 0.87F));
		activity.promptText.postInvalidate();
		if (PrefsUtils.getBooleanPref(activity, activity.getString(R.string.weichat_prompt), true)) {
			PrefsUtils.putBooleanPref(activity, activity.getString(R.string.weichat_prompt), false);
			activity.handler.sendEmptyMessage(101);
		} else {
			activity.scanEnabled = true;
		}
	}
	
}
