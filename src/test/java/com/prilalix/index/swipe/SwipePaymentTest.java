package com.prilalix.index.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import backend.Session;
import backend.Store;

import com.prilalix.adx.t26.QDLink;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.driver.QDDrveSo;
import com.prilalix.xqd.common.sign.SignActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.net.dacaishen.R;

/**
 * Card payments on the audio-jack reader: the reader stand-in swipes the card that the run gives
 * it, the PIN goes through the reader, and the backend stand-in answers from amount and card.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipePaymentTest {

	private static final String CARD = "6222020200112233445";

	private ActivityController<SwipeCardActivity> swipeScreen;

	@Before
	public void plugInTheReader() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		cn.net.dacaishen.Start.onWifi();
		Store.Account account = Session.signIn(app);
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + account.code, "小精灵,2126000001");
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		System.setProperty("reader.track", CARD + "=49121010000000000");
	}

	/** Closes the swipe screen, which releases the driver for the next test. */
	@After
	public void releaseTheDriver() throws Exception {
		if (swipeScreen != null) {
			swipeScreen.pause().stop().destroy();
			Session.await(() -> QDDrveSo.instance == null);
		}
	}

	@Test
	public void paysTheSwipedCardAndSendsTheReceipt() throws Exception {
		InputPasswordActivity pin = enterPin(swipe("12.5"));
		Intent[] started = new Intent[1];
		Session.await(() -> (started[0] = shadowOf(pin).getNextStartedActivity()) != null
				&& ReceiptPhoneNumActivity.class.getName().equals(started[0].getComponent().getClassName()));
		Intent receipt = started[0];
		JSONObject paid = new JSONObject(receipt.getStringExtra("response"));
		assertEquals("12.50", paid.getString("金额_输出"));
		assertEquals(CARD, paid.getString("卡号_输出"));

		ReceiptPhoneNumActivity phone = Robolectric.buildActivity(ReceiptPhoneNumActivity.class, receipt).setup().get();
		for (char digit : "13900000002".toCharArray()) {
			phone.onKeyPress(phone.findViewById(R.id.class.getField("btn_" + digit).getInt(null)));
		}
		phone.findViewById(R.id.btn_submit).performClick();
		Intent toSign = shadowOf(phone).getNextStartedActivity();
		assertEquals(SignActivity.class.getName(), toSign.getComponent().getClassName());

		SignActivity sign = Robolectric.buildActivity(SignActivity.class, toSign).setup().get();
		View pad = sign.findViewById(R.id.wp_sign);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 40, 0));
		sign.findViewById(R.id.btn_submit).performClick();
		Intent signed = shadowOf(sign).getResultIntent();
		assertTrue(new File(signed.getStringExtra("filePath")).isFile());
		assertEquals("iVBORw0KGgo", signed.getStringExtra("usersignature").substring(0, 11));
	}

	/** From 10000 yuan the server asks the cardholder to confirm, and the issuer answers later. */
	@Test
	public void largeAmountIsConfirmedFirstAndEndsUnknown() throws Exception {
		SwipeCardActivity swipe = open("12000");
		AlertDialog question = awaitDialog(null);
		assertEquals("大额交易确认", shadowOf(question).getTitle().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		InputPasswordActivity pin = enterPin(awaitPinScreen(swipe));
		Session.await(() -> { Intent next = shadowOf(pin).getNextStartedActivity();
			return next != null && ConsumeUnKnowRsultActivity.class.getName().equals(next.getComponent().getClassName()); });
	}

	/** A reader of the type picked (its serial's first two digits) is read by a swipe, then bound. */
	@Test
	public void readsTheReadersSerialAndBindsIt() throws Exception {
		ActivityController<SwipeGetSnActivity> screen = Robolectric.buildActivity(SwipeGetSnActivity.class,
				new Intent().putExtra("reqType", 609).putExtra("requestStr", "{\"elf_used\":\"21\"}")).setup();
		SwipeGetSnActivity getSn = screen.get();
		Session.await(() -> getSn.btnBindSn.isShown());
		assertEquals("2126000001", getSn.tvSn.getText().toString());
		getSn.btnBindSn.performClick();
		Session.await(getSn::isFinishing);
		assertEquals("2126000001", shadowOf(getSn).getResultIntent().getStringExtra("sn"));
		screen.pause().stop().destroy();
		Session.await(() -> QDDrveSo.instance == null);
	}

	/** The t26 driver frames its commands and checks the reader's answers (sequence and check byte). */
	@Test
	public void driverReadsTheReadersSerialAndTheSwipedCard() {
		QDLink link = QDLink.getInstance(RuntimeEnvironment.getApplication());
		link.setHandsetPlug(1);
		link.start();
		assertEquals("2126000001", link.getSID(null));
		String track = link.getTrackData(-1);
		assertEquals(CARD, link.getCardNumber(track, "", ""));
		assertEquals("", link.getCardNumber("0A62", "", ""));
		link.stop();
		link.release();
	}

	private SwipeCardActivity open(String amount) {
		swipeScreen = Robolectric.buildActivity(SwipeCardActivity.class, new Intent().putExtra("reqType", 601)
				.putExtra("requestStr", "{\"payMoney\":\"" + amount + "\"}")).setup();
		return swipeScreen.get();
	}

	/** The next dialog shown after previous, progress dialogs aside. */
	private static AlertDialog awaitDialog(AlertDialog previous) throws Exception {
		Session.await(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest != previous && !(latest instanceof ProgressDialog) && latest.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent swipe(String amount) throws Exception {
		return awaitPinScreen(open(amount));
	}

	private Intent awaitPinScreen(SwipeCardActivity swipe) throws Exception {
		Session.await(() -> shadowOf(swipe).peekNextStartedActivityForResult() != null);
		Intent toPin = shadowOf(swipe).getNextStartedActivityForResult().intent;
		assertEquals(CARD, toPin.getStringExtra("cardNum"));
		return toPin;
	}

	private InputPasswordActivity enterPin(Intent toPin) {
		InputPasswordActivity pin = Robolectric.buildActivity(InputPasswordActivity.class, toPin).setup().get();
		for (int key : new int[] {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6}) {
			pin.findViewById(key).performClick();
		}
		assertEquals("******", ((TextView) pin.findViewById(R.id.et_password)).getText().toString());
		pin.findViewById(R.id.btn_submit).performClick();
		return pin;
	}
}
