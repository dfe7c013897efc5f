package com.prilalix.userinfo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.lock.manager.GestureLockManager;
import com.prilalix.userinfo.lock.widget.GestureLayout;
import com.prilalix.userinfo.login.ui.LoginActivity;
import com.prilalix.userinfo.ui.SettingGustureLockActivity;
import com.prilalix.xqd.IndexActivity;
import com.prilalix.xqd.MainActivity;

import backend.PaymentServers;
import backend.Session;
import backend.Store;
import cn.net.dacaishen.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The gesture lock: set by drawing twice, asked for at the next start, closed, and forgotten. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private Store.Account merchant;

	@Before
	public void signIn() throws Exception {
		merchant = Session.signIn(app);
	}

	/** The manager, as the screens have made it, for the merchant signed in. */
	private GestureLockManager manager() {
		GestureLockManager manager = GestureLockManager.getInstance(app);
		manager.setUserId(merchant.phone);
		return manager;
	}

	private void setPattern(String pattern) {
		PrefsUtils.putStringPref(app, GestureLockManager.keyGesture + merchant.phone, pattern);
		PrefsUtils.putBooleanPref(app, GestureLockManager.keySwitch + merchant.phone, true);
	}

	@Test
	public void aPatternDrawnTwiceIsSetAndAMismatchOrAShortOneRefused() throws Exception {
		GestureEditActivity edit = Robolectric.buildActivity(GestureEditActivity.class).setup().get();
		draw(edit.gestureView, "12");
		assertEquals("最少链接4个点, 请重新输入", edit.tipText.getText().toString());
		draw(edit.gestureView, "1235");
		assertEquals("再次绘制解锁图案", edit.tipText.getText().toString());
		draw(edit.gestureView, "1236");
		assertEquals("与上一次绘制不一致，请重新绘制", edit.tipText.getText().toString());
		assertNull(manager().getGesturePassword());

		draw(edit.gestureView, "1235");
		Session.await(edit::isFinishing);
		assertEquals("1235", manager().getGesturePassword());
		assertTrue(manager().isLockEnabled());
		synchronized (PaymentServers.store()) {
			assertTrue(merchant.gestureLock);
		}
	}

	@Test
	public void theNextStartAsksForThePatternAndCountsWrongOnes() throws Exception {
		setPattern("1235");
		PrefsUtils.putBooleanPref(app, app.getString(R.string.guide_slide), false);
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(IndexActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The first screen that checks the lock as it shows (the web screens) asks for the pattern.
		manager().checkLock();
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GestureVerifyActivity.class.getName(), asked.getComponent().getClassName());

		GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class, asked).setup().get();
		draw(verify.gestureView, "1236");
		assertEquals("密码错误，还可输入4次", verify.tipText.getText().toString());
		assertEquals("138****0001", verify.phoneText.getText().toString());
		draw(verify.gestureView, "1235");
		assertTrue(verify.isFinishing());
		assertEquals(5, manager().getFailCount());
	}

	@Test
	public void drawingThePatternClosesTheLock() throws Exception {
		setPattern("1235");
		GestureCloseVerifyActivity close = Robolectric.buildActivity(GestureCloseVerifyActivity.class).setup().get();
		draw(close.gestureView, "1235");
		Intent next = started(close);
		assertEquals(SettingGustureLockActivity.class.getName(), next.getComponent().getClassName());
		assertNull(manager().getGesturePassword());
		assertFalse(manager().isLockEnabled());
		synchronized (PaymentServers.store()) {
			assertFalse(merchant.gestureLock);
		}
	}

	@Test
	public void aForgottenPatternSignsOutToSignIn() throws Exception {
		setPattern("1235");
		GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
		verify.findViewById(R.id.text_manager_gesture_password).performClick();
		SettingGustureLockActivity settings = Robolectric
				.buildActivity(SettingGustureLockActivity.class, started(verify)).setup().get();
		settings.findViewById(R.id.rl_setting_gusturelock_ps_forget).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("忘记手势密码，需重新登录", String.valueOf(shadowOf(alert).getMessage()));
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertEquals(LoginActivity.class.getName(), started(settings).getComponent().getClassName());
		assertEquals("", PrefsUtils.getStringPref(app, app.getString(R.string.user_ticket), ""));
		assertNull(manager().getGesturePassword());
		synchronized (PaymentServers.store()) {
			assertNull(merchant.ticket);
		}
	}

	/** A sign-out that can't reach the server still forgets the pattern, as one that it answers does. */
	@Test
	public void aForgottenPatternIsClearedWhenTheSignOutCantReachTheServer() throws Exception {
		setPattern("1235");
		SettingGustureLockActivity settings = Robolectric.buildActivity(SettingGustureLockActivity.class, new Intent(app,
				SettingGustureLockActivity.class).putExtra("manager_gesture_ps", "manager_gesture_ps")).setup().get();
		Session.withoutTheServer(() -> {
			settings.findViewById(R.id.rl_setting_gusturelock_ps_forget).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(LoginActivity.class.getName(), started(settings).getComponent().getClassName());
		});
		assertNull(manager().getGesturePassword());
		assertFalse(manager().isLockEnabled());
	}

	private static Intent started(Activity screen) throws InterruptedException {
		Intent[] started = new Intent[1];
		Session.await(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return started[0];
	}

	/** One stroke through the points of pattern (1 to 9, row by row) on the laid-out grid. */
	static void draw(GestureLayout grid, String pattern) {
		shadowOf(Looper.getMainLooper()).idle();
		float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i <= pattern.length(); i++) {
			int point = pattern.charAt(Math.min(i, pattern.length() - 1)) - '1';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == pattern.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			grid.dispatchTouchEvent(MotionEvent.obtain(time, time, action,
					(grid.getWidth() - 3 * cell) / 2 + cell * (point % 3 + 0.5f),
					(grid.getHeight() - 3 * cell) / 2 + cell * (point / 3 + 0.5f), 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
