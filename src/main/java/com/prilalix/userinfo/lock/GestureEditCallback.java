/*
 * Drives two-step pattern entry on the edit screen. The first valid pattern is kept in the
 * activity and drawn on the indicator, and the second must match it before a save request goes out
 * with the user's code. Only onPatternComplete acts; the success and fail hooks are empty.
 */
package com.prilalix.userinfo.lock;

import android.text.Html;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.userinfo.lock.widget.GestureInputView;

/**
 * The Class GestureEditCallback.
 * 
 * @ClassName: GestureEditCallback
 * @Description: 手势密码编辑回调
 */
class GestureEditCallback implements GestureInputView.GestureInputListener
{

	final GestureEditActivity activity;
	final String userCode;
	final String userTicket;

	/**
	 * Instantiates a new gesture edit callback.
	 * 
	 * @param activity the activity
	 * @param userCode the user code
	 * @param userTicket the user ticket
	 */
	GestureEditCallback(GestureEditActivity activity, String userCode,
			String userTicket)
	{
		this.activity = activity;
		this.userCode = userCode;
		this.userTicket = userTicket;
	}

	@Override
	public void onPatternSuccess()
	{
	}

	@Override
	public void onPatternFail()
	{
	}

	@Override
	public void onPatternComplete(String password)
	{
		// A pattern rejected by isValidGesture is cleared at once and leaves isFirstStep
		// unchanged, so the user stays on the same step.
		if (!activity.isValidGesture(password))
		{
			activity.tipText.setText(Html.fromHtml("<font color='#ffffff'>"
					+ "最少链接4个点, 请重新输入" + "</font>"));
			activity.gestureView.resetAfter(0);
			return;
		}

		// 检查两次输入手势密码是否一致
		if (activity.isFirstStep)
		{
			activity.firstPassword = password;
			activity.setIndicatorPath(password);
			activity.gestureView.resetAfter(0);
			activity.resetText.setClickable(true);
			activity.resetText.setText(activity
					.getString(R.string.reset_gesture_code));
			activity.tipText.setText("再次绘制解锁图案");
		}
		else
		{
			if (password.equals(activity.firstPassword))
			{
				// 手势密码设置成功
				Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();
				String status = activity.getIntent().getStringExtra(
						"setting_state_ps");
				// When the screen was opened with the update state, a finish broadcast is sent and
				// the old lock is cleared without logging out, before the new pattern is saved.
				if (!TextUtils.isEmpty(status)
						&& "setting_update_ps".equals(status))
				{
					activity.sendFinishBroadcast();
					activity.gestureManager.clearLock(false);
				}
				// 保存设置
				activity.requestSaveGesture(userCode, userTicket, "增加",
						password);
			}
			else
			{
				activity.tipText
						.setText(Html
								.fromHtml("<font color='#ffffff'>"
										+ "与上一次绘制不一致，请重新绘制"
										+ "</font>"));
				Animation shakeAnimation = AnimationUtils.loadAnimation(
						activity, R.anim.gesture_text_shake);
				activity.tipText.startAnimation(shakeAnimation);
				// On a mismatch firstPassword is kept, so the next drawing is compared with it
				// again; this drawing is cleared after 1300 ms.
				activity.gestureView.resetAfter(1300);
			}
		}
		// Reached after both steps, so every later completion is treated as a confirmation of
		// firstPassword.
		activity.isFirstStep = false;
	}
}
