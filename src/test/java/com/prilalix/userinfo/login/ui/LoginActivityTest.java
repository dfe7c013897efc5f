package com.prilalix.userinfo.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.QDWebViewActivity;
import com.prilalix.xqd.IndexActivity;

import backend.PaymentServers;
import backend.Session;
import cn.net.dacaishen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in: the refusals, an account moved from the old system, and the stored account's sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void servers() throws Exception {
		PaymentServers.start();
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequestAndAWrongPasswordShowsTheReason() throws Exception {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(screen, R.id.et_phone, "13800000001");
		assertFalse(screen.findViewById(R.id.btn_login).isEnabled());
		screen.findViewById(R.id.btn_login).performClick();
		assertEquals("请勿输入空的密码", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_phone, "");
		type(screen, R.id.et_pwd, "wrong");
		screen.findViewById(R.id.btn_login).performClick();
		assertEquals("请勿输入空的账号", ShadowToast.getTextOfLatestToast());
		assertNull(DialogUtils.progressDialog);

		type(screen, R.id.et_phone, "13800000001");
		assertTrue(screen.findViewById(R.id.btn_login).isEnabled());
		screen.findViewById(R.id.btn_login).performClick();
		Session.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", PrefsUtils.getStringPref(app, app.getString(R.string.user_ticket), ""));
	}

	@Test
	public void anAccountToMoveIsMovedThenSignedIn() throws Exception {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(screen, R.id.et_phone, "13800000002");
		type(screen, R.id.et_pwd, "old5678");
		screen.findViewById(R.id.btn_login).performClick();
		Intent transfer = started(screen);
		assertEquals(AccountTransferActivity.class.getName(), transfer.getComponent().getClassName());

		AccountTransferActivity moving = Robolectric.buildActivity(AccountTransferActivity.class, transfer).setup().get();
		moving.findViewById(R.id.btn_transfer_ok).performClick();
		assertEquals(IndexActivity.class.getName(), started(moving).getComponent().getClassName());
		assertEquals("M100002", PrefsUtils.getStringPref(app, app.getString(R.string.user_code), ""));
		synchronized (PaymentServers.store()) {
			assertFalse(PaymentServers.store().account("13800000002").toTransfer);
			PaymentServers.store().account("13800000002").toTransfer = true;
		}
	}

	@Test
	public void theStoredAccountSignsInWithItsPasswordOrLeavesForTheFullSignIn() throws Exception {
		PrefsUtils.putStringPref(app, app.getString(R.string.phone_no), "13800000001");
		LoginCancelActivity screen = Robolectric.buildActivity(LoginCancelActivity.class).setup().get();
		assertEquals("13800000001", ((TextView) screen.findViewById(R.id.tv_phone_number)).getText().toString());
		type(screen, R.id.et_pwd, "test1234");
		screen.findViewById(R.id.btn_login).performClick();
		assertEquals(IndexActivity.class.getName(), started(screen).getComponent().getClassName());

		screen.findViewById(R.id.nav_btn_right).performClick();
		Intent other = started(screen);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, other).setup().get();
		login.onBackPressed();
		assertEquals(LoginCancelActivity.class.getName(), started(login).getComponent().getClassName());
	}

	@Test
	public void bothSignInScreensRegisterButtonsOpenRegistration() throws Exception {
		assertOpensRegistration(Robolectric.buildActivity(LoginCancelActivity.class).setup().get(), R.id.btn_registe);
		assertOpensRegistration(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.btn_reg);
	}

	private static void assertOpensRegistration(Activity screen, int button) {
		screen.findViewById(button).performClick();
		Intent register = shadowOf(screen).getNextStartedActivity();
		assertEquals(QDWebViewActivity.class.getName(), register.getComponent().getClassName());
		assertEquals(36, register.getIntExtra("webtype", 0));
	}

	private static Intent started(Activity screen) throws InterruptedException {
		Intent[] started = new Intent[1];
		Session.await(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return started[0];
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
