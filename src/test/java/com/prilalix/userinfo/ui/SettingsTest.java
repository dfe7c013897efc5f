package com.prilalix.userinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import cn.net.dacaishen.R;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.swipe.InpuntAmountActivity;
import com.prilalix.index.withdraw.VerifyCodeActivity;
import com.prilalix.userinfo.lock.GestureCloseVerifyActivity;
import com.prilalix.userinfo.lock.manager.GestureLockManager;
import com.prilalix.userinfo.login.ui.LoginCancelActivity;

import backend.PaymentServers;
import backend.Session;
import backend.Store;
import backend.TestSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings: the password changed, the gesture lock and its track, the display stand asked for, the
 * newcomer's tasks, the phone number's change begun, the app shared, where to sign,
 * the version shown and the update check, logging out. */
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

	@Test
	public void theGestureLockIsTurnedOffThroughItsCheckAndTheTrackHidden() throws Exception {
		GestureLockManager lock = GestureLockManager.getInstance(app);
		lock.setUserId(account.phone);
		lock.setGesturePassword("0124");
		lock.setLockEnabled(true);
		lock.setTraceShow(true);
		SettingGustureLockActivity screen = Robolectric.buildActivity(SettingGustureLockActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.gusture_lock_toggleButton);
		assertTrue(toggle.isChecked());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_setting_gusture_track_show).getVisibility());

		((ToggleButton) screen.findViewById(R.id.gusture_lock_track_toggleButton)).performClick();
		assertFalse(lock.isTraceShown());
		toggle.performClick();
		Intent verify = shadowOf(screen).getNextStartedActivity();
		assertEquals(GestureCloseVerifyActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("setting_close_ps", verify.getStringExtra("setting_state_ps"));
	}

	@Test
	public void asksForTheDisplayStandWithAPhoneToCall() throws Exception {
		// No adverts cached yet: the home's built-in 微信摆台 advert asks whether a stand was requested.
		com.prilalix.xqd.IndexActivity home = Robolectric.buildActivity(com.prilalix.xqd.IndexActivity.class).setup().get();
		((android.view.ViewGroup) home.findViewById(R.id.id_viewpager)).getChildAt(0).performClick();
		Session.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(ApplicationSwingSetsProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("https://pos.example/center/qrpay?merchant=" + account.code, profile.getStringExtra("url"));
		ApplicationSwingSetsProfileActivity shown = Robolectric.buildActivity(ApplicationSwingSetsProfileActivity.class,
				profile).setup().get();
		shown.findViewById(R.id.btn_instantly_application).performClick();
		Intent next = shadowOf(shown).getNextStartedActivity();
		assertEquals(profile.getStringExtra("url"), next.getStringExtra("url"));
		ApplicationSwingSetsInputPhoneActivity input = Robolectric.buildActivity(
				ApplicationSwingSetsInputPhoneActivity.class, next).setup().get();
		((EditText) input.findViewById(R.id.et_phone_num)).setText("1380000");
		assertEquals("手机号码格式错误，请重新输入", toastAfter(() -> input.findViewById(R.id.btn_submit_application).performClick()));
		((EditText) input.findViewById(R.id.et_phone_num)).setText("13900000009");
		ShadowDialog.reset();
		input.findViewById(R.id.btn_submit_application).performClick();
		Session.await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.await(input::isFinishing);
		String asked = TestSession.send(ParamBuilder.getWechatMerchantApplyParam(account.code, account.ticket, "否", ""));
		assertTrue(asked, asked.contains("\"结果\":\"1\""));
	}

	/** A stand request that can't reach the server closes its progress and says so. */
	@Test
	public void displayStandRequestThatFailsClosesItsProgress() throws Exception {
		ApplicationSwingSetsInputPhoneActivity input = Robolectric.buildActivity(ApplicationSwingSetsInputPhoneActivity.class).setup().get();
		((EditText) input.findViewById(R.id.et_phone_num)).setText("13900000009");
		Session.withoutTheServer(() -> assertEquals("网络请求失败",
				toastAfter(() -> input.findViewById(R.id.btn_submit_application).performClick())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theNewcomersGuideShowsTheTasksDoneAndStartsATrade() throws Exception {
		TestSession.send(ParamBuilder.getDeviceBindParam(account.code, account.ticket, "XJ0003", "小精灵", "", "1"));
		PrefsUtils.putStringPref(app, app.getString(R.string.device_response) + account.code, "");
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + account.code, "小精灵,XJ0003");
		SettingNewerGuide guide = Robolectric.buildActivity(SettingNewerGuide.class).setup().get();
		Session.await(() -> guide.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
		assertFalse(guide.findViewById(R.id.rl_bind_device).isEnabled());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.iv_complete_bind).getVisibility());
		assertTrue(guide.findViewById(R.id.rl_urgent_task).isEnabled());

		guide.findViewById(R.id.rl_trade_task).performClick();
		Intent[] started = new Intent[1];
		Session.await(() -> (started[0] = shadowOf(guide).getNextStartedActivity()) != null);
		assertEquals(InpuntAmountActivity.class.getName(), started[0].getComponent().getClassName());
	}

	@Test
	public void aNewPhoneNumberGetsItsCodeUnlessRegisteredOrAChangeIsUnderWay() throws Exception {
		synchronized (PaymentServers.store()) {
			account.phoneChangeTask = null;
		}
		SettingUpdatePhoneInput input = Robolectric.buildActivity(SettingUpdatePhoneInput.class).setup().get();
		Session.await(() -> input.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
		EditText phone = (EditText) input.findViewById(R.id.et_input_phone);
		phone.setText("13800000001");
		ShadowDialog.reset();
		input.findViewById(R.id.update_next).performClick();
		assertEquals("该手机号已注册", shadowOf(Session.awaitAlert()).getMessage().toString());

		phone.setText("13900000008");
		input.findViewById(R.id.update_next).performClick();
		Session.await(input::isFinishing);
		Intent verify = shadowOf(input).getNextStartedActivity();
		assertEquals(VerifyCodeActivity.class.getName(), verify.getComponent().getClassName());
		assertEquals("13900000008", verify.getStringExtra("update_phone"));
		assertTrue(Session.smsCode("13900000008", "手机号变更") != null);

		synchronized (PaymentServers.store()) {
			account.phoneChangeTask = "T1";
		}
		try {
			SettingUpdatePhoneInput again = Robolectric.buildActivity(SettingUpdatePhoneInput.class).setup().get();
			Session.await(again::isFinishing);
			assertEquals("T1", shadowOf(again).getNextStartedActivity().getStringExtra("params"));
		} finally {
			synchronized (PaymentServers.store()) {
				account.phoneChangeTask = null;
			}
		}
	}

	@Test
	public void sharesTheAppToAWeChatFriend() throws Exception {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weChat);
		SettingShareActivity screen = Robolectric.buildActivity(SettingShareActivity.class).setup().get();
		screen.findViewById(R.id.btn_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_weixin_friend).performClick();
		Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", shared.getPackage());
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.setting_share_url)));
	}

	@Test
	public void signingOnThePhoneTurnsAutomaticPrintingOff() throws Exception {
		SettingSignActivity screen = Robolectric.buildActivity(SettingSignActivity.class).setup().get();
		screen.findViewById(R.id.rl_sign_phone).performClick();
		assertFalse(PrefsUtils.getBooleanPref(app, app.getString(R.string.sign_mpos) + account.code, true));
		assertEquals(app.getString(R.string.bluetooth_print_device_non_auto), PrefsUtils.getStringPref(app,
				app.getString(R.string.bluetooth_print_auto_nonauto) + account.code, ""));
		SettingSignActivity again = Robolectric.buildActivity(SettingSignActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_check_xjl).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.iv_check_mpos).getVisibility());
	}

	@Test
	public void showsTheVersionAndChecksForAnUpdateOnRequest() throws Exception {
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("当前版本 1.0 (b42)", ((android.widget.TextView) screen.findViewById(R.id.tv_current_version)).getText().toString());
		Runnable check = () -> screen.findViewById(R.id.rl_setting_update).performClick();
		assertEquals("您当前已经是最新版本", toastAfter(check));
		synchronized (PaymentServers.store()) {
			PaymentServers.store().home.put("shellUpdate", new JSONObject().put("version", "9.9.9").put("type", "1")
					.put("tip", "新版本9.9.9"));
		}
		try {
			ShadowDialog.reset();
			check.run();
			assertEquals("新版本9.9.9", shadowOf(Session.awaitAlert()).getMessage().toString());
		} finally {
			synchronized (PaymentServers.store()) {
				PaymentServers.store().home.remove("shellUpdate");
			}
		}
	}
}
