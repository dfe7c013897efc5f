/*
 * Counts down the remaining attempts, which are stored through the gesture manager, as the verify
 * screen reports pattern checks. A success resets the count to 5, records the current time as lock
 * time and closes the screen. A failure decrements the count and shows the masked phone and the
 * tries left; at zero it shows a relogin alert whose confirm button runs RelogonCallback.
 */
package com.prilalix.userinfo.lock;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.net.dacaishen.R;

import com.prilalix.userinfo.lock.widget.GestureInputView;

/**
 * The Class GestureVerifyCallback.
 * 
 * @ClassName: GestureVerifyCallback
 * @Description: 手势密码验证回调
 */
class GestureVerifyCallback implements GestureInputView.GestureInputListener
{

	final GestureVerifyActivity activity;

	/**
	 * Instantiates a new gesture verify callback.
	 * 
	 * @param activity the activity
	 */
	GestureVerifyCallback(GestureVerifyActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPatternComplete(String password)
	{
	}

	@Override
	public void onPatternSuccess()
	{
		activity.gestureView.resetAfter(0);
		activity.gestureManager.setLockTime(System.currentTimeMillis());
		activity.gestureManager.setFailCount(5);
		activity.finish();
		// The static isVerified flag is read by onPatternFail so the logo shrinks only on the
		// first failure after a success.
		GestureVerifyActivity.isVerified = true;
	}

	@Override
	public void onPatternFail()
	{
		activity.gestureView.resetAfter(1500);
		// Example: a stored count of 5 becomes 4 after the first wrong pattern and the tip shows
		// 4; the fifth failure gives 0, which leads to the alert.
		int failTimes = activity.gestureManager.getFailCount() - 1;
		activity.gestureManager.setFailCount(failTimes);
		if (failTimes > 0)
		{
			// 验证失败（次数大于0）
			if (GestureVerifyActivity.isVerified)
			{
				ViewGroup.LayoutParams params = activity.userLogo.getLayoutParams();
				// Integer arithmetic, so a 100-pixel side becomes 70.
				params.height = params.height * 7 / 10;
				params.width = params.width * 7 / 10;
				activity.userLogo.setLayoutParams(params);
				GestureVerifyActivity.isVerified = false;
			}
			activity.phoneText.setVisibility(View.VISIBLE);
			activity.phoneText.setText(Html
					.fromHtml("<font color='#ffffff'>" + activity.maskedPhone
							+ "</font>"));
			activity.tipText.setVisibility(View.VISIBLE);

			activity.tipText.setText(Html.fromHtml("<font color='#ffffff'>"
					+ "密码错误，还可输入" + failTimes + "次" + "</font>"));
			// 抖动动画效果
			Animation shakeAnimation = AnimationUtils.loadAnimation(
					activity, R.anim.gesture_text_shake);
			activity.tipText.startAnimation(shakeAnimation);
		}
		else
		{
			// 验证失败（次数为0）
			activity.gestureManager.showAlert(activity,
					"手机密码已失效", "请重新登录，登录后可在设置里管理手势密码",
					"重新登录", null, false,
					new RelogonCallback(this));
		}
	}
}
