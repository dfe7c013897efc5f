/*
 * Slides the activity's prompt view to the left and then either posts message 101 or marks a
 * message as pending.
 */
package com.prilalix.index.qrcpay;

import cn.net.dacaishen.R;

import com.nineoldandroids.view.ViewHelper;
import com.prilalix.common.util.PrefsUtils;

class SlideOutRunnable implements Runnable {

    final QRCMasterPayActivity activity;

    SlideOutRunnable(QRCMasterPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The offset is 87% of the current width; for example, a 400 px wide view moves to -348
        // px.
        ViewHelper.setTranslationX(activity.promptView,
                -(activity.promptView.getWidth() * 0.87F));
        activity.promptView.postInvalidate();

        // The jd_prompt preference defaults to true and is set to false at once. So message 101
        // goes out on the first run only, and later runs set messagePending instead.
        if (PrefsUtils.getBooleanPref(activity, activity.getString(R.string.jd_prompt), true)) {
            PrefsUtils.putBooleanPref(activity, activity.getString(R.string.jd_prompt), false);
            activity.handler.sendEmptyMessage(101);
        } else {
            activity.messagePending = true;
        }
    }

}
