/*
 * Receives events from the gesture view on GestureCloseVerifyActivity. Each wrong pattern lowers
 * the stored fail count. The delete action asks the server to remove the gesture, using the user
 * code and ticket captured when this callback was built.
 */
package com.prilalix.userinfo.lock;

import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.net.dacaishen.R;

import com.prilalix.userinfo.lock.widget.GestureInputView;

class GestureInputCallback implements GestureInputView.GestureInputListener {
    final GestureCloseVerifyActivity activity;
    final String userCode;
    final String userTicket;

    GestureInputCallback(GestureCloseVerifyActivity activity, String userCode, String userTicket) {
        this.activity = activity;
        this.userCode = userCode;
        this.userTicket = userTicket;
    }

    @Override
    public void onPatternInput(String password) {
    }

    @Override
    public void onPatternFail() {
        activity.gestureView.setDelay(1500L);

        // The decremented count is saved even when it reaches 0 or below.
        int count = activity.gestureManager.getFailCount() - 1;

        activity.gestureManager.setFailCount(count);

        // Example: a stored 5 becomes 4 and the title shakes with "还可输入4次". A stored 1 becomes 0,
        // which opens the re-login alert handled by ReloginCallback.
        if (count > 0) {
            activity.titleText.setVisibility(View.VISIBLE);

            activity.titleText.setText(Html.fromHtml("<font color='#ffffff'>密码错了，还可输入" + count + "次</font>"));
            Animation shake = AnimationUtils.loadAnimation(activity, R.anim.gesture_text_shake);
            activity.titleText.startAnimation(shake);
        } else {
            activity.gestureManager.showAlert(activity, "手机密码已失效", "请重新登录，登录后可在设置里管理手势密码", "重新登录", null, false, new ReloginCallback(this));
        }
    }

    @Override
    public void onDeleteClick() {
        activity.requestDeleteGesture(userCode, userTicket, "删除");
    }
}
