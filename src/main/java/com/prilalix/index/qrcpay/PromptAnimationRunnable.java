/*
 * Posted to the prompt view so it runs later on the UI thread. It first parks the prompt mostly
 * off screen. On the first run ever it then slides the prompt out once; on later runs it only
 * marks it ready for a tap.
 */
package com.prilalix.index.qrcpay;

import cn.net.dacaishen.R;

import com.nineoldandroids.view.ViewHelper;
import com.prilalix.common.util.PrefsUtils;

class PromptAnimationRunnable implements Runnable {

	final QRCodePayActivity2 activity;

	PromptAnimationRunnable(QRCodePayActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ViewHelper.setTranslationX(activity.promptView, -(activity.promptView.getWidth() * 0.87F));
		activity.promptView.postInvalidate();

		// The stored flag defaults to true and is written false right away, so only the first
		// visit shows the prompt without a tap.
		if (PrefsUtils.getBooleanPref(activity,
				activity.getString(R.string.weichat_prompt), true)) {
			PrefsUtils.putBooleanPref(activity,
					activity.getString(R.string.weichat_prompt), false);
			activity.promptHandler.sendEmptyMessage(101);
		} else {
			activity.promptReady = true;
		}
	}
}
