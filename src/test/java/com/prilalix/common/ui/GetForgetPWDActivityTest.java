package com.prilalix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.prilalix.common.net.ParamBuilder;

import backend.PaymentServers;
import backend.Session;
import backend.TestSession;
import cn.net.dacaishen.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The forgotten password: a code by SMS, filled in from the SMS, checked, then a new password. */
@RunWith(RobolectricTestRunner.class)
public class GetForgetPWDActivityTest {

	private static final String PHONE = "13800000001";

	@Test
	public void smsCodeFillsTheFieldAndTheNewPasswordSignsIn() throws Exception {
		PaymentServers.start();
		GetForgetPWDActivity screen = Robolectric.buildActivity(GetForgetPWDActivity.class).setup().get();
		type(screen, R.id.et_phone_number, PHONE);
		type(screen, R.id.et_identity_card, "11010119900101123X");
		screen.findViewById(R.id.btn_get_verification_next).performClick();
		assertFalse(screen.findViewById(R.id.btn_get_verification_next).isEnabled());

		screen.findViewById(R.id.btn_verification_code).performClick();
		TestSession.waitFor(() -> Session.smsCode(PHONE, "找回密码") != null);
		String code = Session.smsCode(PHONE, "找回密码");
		// The SMS arrives as the radio delivers it; the screen reads the code out of it.
		RuntimeEnvironment.getApplication().sendBroadcast(
				com.prilalix.common.sms.SmsCodeReceiverTest.sms("【大财神】您的找回密码验证码是" + code));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, text(screen, R.id.et_verification_code));
		assertFalse(screen.findViewById(R.id.btn_verification_code).isEnabled());

		screen.findViewById(R.id.btn_get_verification_next).performClick();
		Intent next = await(screen);
		screen.requestFailed = true;
		assertEquals(GetForgetNewPWDActivity.class.getName(), next.getComponent().getClassName());
		GetForgetNewPWDActivity newPassword = Robolectric.buildActivity(GetForgetNewPWDActivity.class, next).setup().get();
		type(newPassword, R.id.et_get_forget_pwd_new, "new5678");
		type(newPassword, R.id.et_get_forget_pwd_new_again, "new5678");
		newPassword.findViewById(R.id.btn_get_forget_pwd_change).performClick();
		TestSession.waitFor(() -> "设置密码成功".equals(alert()));

		Context app = RuntimeEnvironment.getApplication();
		try {
			assertEquals("设置密码成功", alert());
			assertEquals("1", new JSONObject(TestSession.send(ParamBuilder.getLoginParam(app, PHONE, "new5678"))).getString("结果"));
			assertEquals("0", new JSONObject(TestSession.send(ParamBuilder.getLoginParam(app, PHONE, "test1234"))).getString("结果"));
		} finally {
			synchronized (PaymentServers.store()) {
				PaymentServers.store().account(PHONE).password = "test1234";
			}
		}
	}

	/** The SMS app's inbox, as the content provider "sms" serves it, newest first. */
	public static class Inbox extends ContentProvider {
		static final MatrixCursor ROWS = new MatrixCursor(new String[] {"_id", "address", "person", "body", "date", "type"});

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return ROWS;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void codeIsAlsoReadFromTheInboxWhenItChanges() {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		GetForgetPWDActivity screen = Robolectric.buildActivity(GetForgetPWDActivity.class).setup().get();
		type(screen, R.id.et_phone_number, PHONE);
		type(screen, R.id.et_identity_card, "11010119900101123X");
		screen.findViewById(R.id.btn_verification_code).performClick();
		screen.requestFailed = true;

		Inbox.ROWS.addRow(new Object[] {1, "10690000", null, "【大财神】您的找回密码验证码是 305917", "1765950000000", "1"});
		screen.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("305917", text(screen, R.id.et_verification_code));
	}

	/** No code for an ID number other than the account's; with its own, a call and its countdown. */
	@Test
	public void voiceCodeIsCalledWithItsOwnCountdown() throws Exception {
		PaymentServers.start();
		GetForgetPWDActivity screen = Robolectric.buildActivity(GetForgetPWDActivity.class).setup().get();
		type(screen, R.id.et_phone_number, PHONE);
		type(screen, R.id.et_identity_card, "110101198001011234");
		screen.findViewById(R.id.btn_get_voice_verification_code).performClick();
		TestSession.waitFor(() -> "身份证号与手机号不符".equals(alert()));
		assertEquals("身份证号与手机号不符", alert());
		type(screen, R.id.et_identity_card, "11010119900101123X");
		screen.findViewById(R.id.btn_get_voice_verification_code).performClick();
		TestSession.waitFor(() -> "验证码已发送".equals(alert()));
		screen.requestFailed = true;
		assertEquals(6, Session.smsCode(PHONE, "找回密码").length());
		Button voice = (Button) screen.findViewById(R.id.btn_get_voice_verification_code);
		assertTrue(voice.getText().toString().endsWith("秒后可以重新发送"));
	}

	@Test
	public void fieldsAreCheckedBeforeAnyRequest() {
		GetForgetPWDActivity screen = Robolectric.buildActivity(GetForgetPWDActivity.class).setup().get();
		type(screen, R.id.et_phone_number, "1380000");
		type(screen, R.id.et_identity_card, "11010119900101123X");
		screen.findViewById(R.id.btn_verification_code).performClick();
		assertEquals("请输入正确的手机号码长度", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.et_phone_number, PHONE);
		type(screen, R.id.et_identity_card, "1101011990010112");
		screen.findViewById(R.id.btn_verification_code).performClick();
		assertEquals("身份证号长度不合法", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.findViewById(R.id.btn_verification_code).isEnabled());

		type(screen, R.id.et_identity_card, "11010119900101123X");
		type(screen, R.id.et_verification_code, "123");
		assertTrue(screen.findViewById(R.id.btn_get_verification_next).isEnabled());
		screen.findViewById(R.id.btn_get_verification_next).performClick();
		assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void countdownEndsWithTheButtonsBack() {
		GetForgetPWDActivity screen = Robolectric.buildActivity(GetForgetPWDActivity.class).setup().get();
		Button sms = (Button) screen.findViewById(R.id.btn_verification_code);
		Button voice = (Button) screen.findViewById(R.id.btn_get_voice_verification_code);
		ResendCountdownHandler countdown = new ResendCountdownHandler(screen, Looper.getMainLooper());
		sms.setEnabled(false);
		voice.setEnabled(false);

		countdown.handleMessage(tick(101, "2"));
		assertEquals("2秒后可以重新发送", voice.getText().toString());
		assertFalse(voice.isEnabled());

		countdown.handleMessage(tick(101, "1"));
		assertEquals("点击重新获取语音验证", voice.getText().toString());
		assertTrue(voice.isEnabled());
		assertTrue(sms.isEnabled());
	}

	@Test
	public void newPasswordMustBeLongEnoughAndTypedTwice() {
		GetForgetNewPWDActivity screen = Robolectric.buildActivity(GetForgetNewPWDActivity.class).setup().get();
		type(screen, R.id.et_get_forget_pwd_new, "abcde");
		type(screen, R.id.et_get_forget_pwd_new_again, "abcde");
		screen.findViewById(R.id.btn_get_forget_pwd_change).performClick();
		assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.et_get_forget_pwd_new_again, "abcdef");
		type(screen, R.id.et_get_forget_pwd_new, "abcdeg");
		screen.findViewById(R.id.btn_get_forget_pwd_change).performClick();
		assertEquals("2次密码不一致", ShadowToast.getTextOfLatestToast());
	}

	private static Message tick(int what, String count) {
		Message message = new Message();
		message.what = what;
		message.obj = count;
		return message;
	}

	private static Intent await(GetForgetPWDActivity screen) {
		Intent[] started = new Intent[1];
		TestSession.waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return started[0];
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(android.app.Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}
}
