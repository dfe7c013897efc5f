package com.prilalix.userinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.net.dacaishen.R;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.login.ui.LoginCancelActivity;

import backend.PaymentServers;
import backend.Session;
import backend.Store;
import backend.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings: the password changed, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Context app;
	private Store.Account account;

	@Before
	public void signIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		account = Session.signIn(app);
	}

	private static String toastAfter(Runnable click) throws InterruptedException {
		ShadowToast.reset();
		click.run();
		Session.await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changesThePasswordOnceTheOldOneIsRight() throws Exception {
		String old = account.password;
		try {
			SettingChangePasswdActivity screen = Robolectric.buildActivity(SettingChangePasswdActivity.class).setup().get();
			((EditText) screen.findViewById(R.id.et_new_pwd)).setText("new12345");
			((EditText) screen.findViewById(R.id.et_new_pwd_again)).setText("new12346");
			((EditText) screen.findViewById(R.id.et_old_pwd)).setText("wrong123");
			Runnable confirm = () -> screen.findViewById(R.id.btn_confirm_pwd_change).performClick();
			assertEquals("2次新密码输入不一致", toastAfter(confirm));
			((EditText) screen.findViewById(R.id.et_new_pwd_again)).setText("new12345");
			assertEquals("原密码错误", toastAfter(confirm));
			((EditText) screen.findViewById(R.id.et_old_pwd)).setText(old);
			assertEquals("密码修改成功", toastAfter(confirm));
			assertTrue(screen.isFinishing());
			assertEquals(account.ticket, PrefsUtils.getStringPref(app, app.getString(R.string.user_ticket), ""));
			String login = TestSession.send(ParamBuilder.getLoginParam(app, account.phone, "new12345"));
			assertTrue(login, login.contains("\"结果\":\"1\""));
		} finally {
			synchronized (PaymentServers.store()) {
				account.password = old;
			}
		}
	}

	@Test
	public void logsOutAndForgetsTheUser() throws Exception {
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ShadowDialog.reset();
		screen.findViewById(R.id.rl_setting_exit_account).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.await(screen::isFinishing);
		assertEquals(LoginCancelActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", PrefsUtils.getStringPref(app, app.getString(R.string.user_code), ""));
		synchronized (PaymentServers.store()) {
			assertNull(account.ticket);
		}
	}
}
