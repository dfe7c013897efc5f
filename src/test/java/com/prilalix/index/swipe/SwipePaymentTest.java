package com.prilalix.index.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;

import backend.PaymentServers;
import backend.Session;
import backend.Store;

import com.prilalix.adx.t26.QDLink;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.ui.DeviceBindSwitchActivity;
import com.prilalix.xqd.IndexActivity;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.bean.RequestInfo;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
		// The home screen sets the type of the reader in use.
		((QDPayPluginApp) app).setCurrentTerminalType(Constants.smallSpiritName);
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
		Intent receipt = Session.awaitStarted(enterPin(swipe("12.5")), ReceiptPhoneNumActivity.class);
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

		SignActivity sign = Session.sign(toSign);
		Intent signed = shadowOf(sign).getResultIntent();
		assertTrue(new File(signed.getStringExtra("filePath")).isFile());
		assertEquals("iVBORw0KGgo", signed.getStringExtra("usersignature").substring(0, 11));

		// The success screen shows amount and card, and uploads the signature; no printer is set.
		Intent toSuccess = shadowOf(sign).getNextStartedActivity();
		ConsumeSucRsultActivity refused = Robolectric.buildActivity(ConsumeSucRsultActivity.class,
				new Intent(toSuccess).putExtra("usersignature", "bad")).setup().get();
		assertEquals(null, refused.printer);
		assertEquals("￥12.50", text(refused, R.id.tv_pay_money));
		assertTrue(text(refused, R.id.tv_card_content).endsWith("3445"));
		refused.submitButton.performClick();
		AlertDialog retry = awaitDialog(null);
		assertEquals("上传签名失败，请点击“重试”重新上传", shadowOf(retry).getMessage().toString());
		retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(refused.submitButton.isEnabled());

		ConsumeSucRsultActivity success = Robolectric.buildActivity(ConsumeSucRsultActivity.class, toSuccess).setup().get();
		success.submitButton.performClick();
		Session.awaitStarted(success, IndexActivity.class);
		assertTrue(success.responseText.contains("持卡人签名"));
	}

	/** The amount typed is checked, then handed to the swipe screen of the bound reader. */
	@Test
	public void amountEntryRefusesTooLittleAndOpensTheSwipe() throws Exception {
		InpuntAmountActivity amount = Robolectric.buildActivity(InpuntAmountActivity.class,
				new Intent().putExtra("reqType", 601)).setup().get();
		amount.findViewById(R.id.btn_submit).performClick();
		assertEquals("金额应大于或等于0.02元", ShadowToast.getTextOfLatestToast());
		for (int key : new int[] {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_point, R.id.btn_5, R.id.btn_5, R.id.btn_5}) {
			amount.findViewById(key).performClick();
		}
		assertEquals("12.55", text(amount, R.id.tv_amount));
		amount.findViewById(R.id.btn_submit).performClick();
		Intent toSwipe = shadowOf(amount).getNextStartedActivity();
		assertEquals(SwipeCardActivity.class.getName(), toSwipe.getComponent().getClassName());
		assertEquals("12.55", new JSONObject(toSwipe.getStringExtra("requestStr")).getString("payMoney"));

		// The switch-device menu opens the device switch, whose answer may close the screen.
		RoboMenu menu = new RoboMenu(amount);
		amount.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		Intent toSwitch = shadowOf(amount).getNextStartedActivityForResult().intent;
		assertEquals(DeviceBindSwitchActivity.class.getName(), toSwitch.getComponent().getClassName());
		shadowOf(amount).receiveResult(toSwitch, Activity.RESULT_OK, new Intent().putExtra("isNeedFinish", true));
		assertTrue(amount.isFinishing());
	}

	/** The balance query reads the card and PIN, and shows the card's balance at its issuer. */
	@Test
	public void queriesTheCardsBalance() throws Exception {
		swipeScreen = Robolectric.buildActivity(SwipeCardActivity.class, new Intent().putExtra("reqType", 602)).setup();
		InputPasswordActivity pin = enterPin(awaitPinScreen(swipeScreen.get()));
		Intent result = Session.awaitStarted(pin, QueryRsultActivity.class);
		QueryRsultActivity query = Robolectric.buildActivity(QueryRsultActivity.class, result).setup().get();
		assertEquals("查询余额成功", text(query, R.id.tv_query_status));
		assertEquals(CARD, text(query, R.id.tv_query_card_content));
		String balance;
		synchronized (PaymentServers.store()) {
			balance = PaymentServers.store().payerCards.getJSONObject(0).getString("balance");
		}
		assertEquals(new BigDecimal(balance).setScale(2) + " 元", text(query, R.id.tv_query_blance_content));
	}

	/** A transfer with its fee is paid from the card; ending unknown, its order is queried. */
	@Test
	public void transferEndsUnknownAndIsQueriedToPaid() throws Exception {
		RequestInfo bean = new RequestInfo();
		bean.setPayeeName("李四");
		bean.setPayeeCardNo("6217000012345678");
		bean.setPayeeBankName("中国建设银行");
		bean.setTransferMoney("12000");
		bean.setFee("2");
		swipeScreen = Robolectric.buildActivity(SwipeCardActivity.class, new Intent().putExtra("reqType", 607)
				.putExtra("requestStr", "{\"payMoney\":\"12000\"}").putExtra("bean", bean)).setup();
		awaitDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent toIndex = queryUnknown(enterPin(awaitPinScreen(swipeScreen.get())), IndexActivity.class);
		JSONObject params = new JSONObject(toIndex.getStringExtra("params"));
		assertEquals("transfer", toIndex.getStringExtra("backType"));
		assertEquals("12000.00", params.getString("transfermoney"));
		assertEquals("12002.00", params.getString("paymoney"));
		assertEquals("李四", params.getString("payeename"));
	}

	/** Beyond what the card may pay a day, the unknown payment is queried to a refusal. */
	@Test
	public void unknownPaymentIsQueriedToTheRefusalWithItsReason() throws Exception {
		SwipeCardActivity swipe = open("60000");
		awaitDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent toFail = queryUnknown(enterPin(awaitPinScreen(swipe)), ConsumeFailRsultActivity.class);
		ConsumeFailRsultActivity fail = Robolectric.buildActivity(ConsumeFailRsultActivity.class, toFail).setup().get();
		assertEquals("￥60000.00", text(fail, R.id.tv_payMoney));
		assertEquals("原因：超出单卡当日交易限额", text(fail, R.id.tv_msg));
		fail.findViewById(R.id.btn_again).performClick();
		assertTrue(fail.isFinishing());
	}

	/** Opens the unknown-result screen that pin started, and queries the order there. */
	private Intent queryUnknown(InputPasswordActivity pin, Class<?> next) throws Exception {
		Intent unknownIntent = Session.awaitStarted(pin, ConsumeUnKnowRsultActivity.class);
		ConsumeUnKnowRsultActivity unknown = Robolectric.buildActivity(ConsumeUnKnowRsultActivity.class, unknownIntent).setup().get();
		unknown.findViewById(R.id.btn_refresh).performClick();
		return Session.awaitStarted(unknown, next);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** From 10000 yuan the server asks the cardholder to confirm; the issuer's answer is queried. */
	@Test
	public void largeAmountIsConfirmedFirstAndEndsUnknownUntilQueried() throws Exception {
		SwipeCardActivity swipe = open("12000");
		AlertDialog question = awaitDialog(null);
		assertEquals("大额交易确认", shadowOf(question).getTitle().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent toReceipt = queryUnknown(enterPin(awaitPinScreen(swipe)), ReceiptPhoneNumActivity.class);
		assertEquals("1", new JSONObject(toReceipt.getStringExtra("response")).getString("订单状态"));
	}

	/** A reader of the type picked (its serial's first two digits) is read by a swipe, then bound. */
	@Test
	public void readsTheReadersSerialAndBindsIt() throws Exception {
		SlectSnActivtiy select = Robolectric.buildActivity(SlectSnActivtiy.class).setup().get();
		Spinner types = (Spinner) select.findViewById(R.id.payplugin_select_device_number_spinner1);
		Session.await(() -> types.getAdapter() != null);
		assertEquals(2, types.getCount());
		types.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("21", types.getSelectedItem());
		select.findViewById(R.id.payplugin_select_device_number_button1).performClick();
		Intent toGetSn = shadowOf(select).getNextStartedActivityForResult().intent;

		ActivityController<SwipeGetSnActivity> screen = Robolectric.buildActivity(SwipeGetSnActivity.class, toGetSn).setup();
		SwipeGetSnActivity getSn = screen.get();
		Session.await(() -> getSn.btnBindSn.isShown());
		assertEquals("2126000001", getSn.tvSn.getText().toString());
		getSn.btnBindSn.performClick();
		Session.await(getSn::isFinishing);
		screen.pause().stop().destroy();
		Session.await(() -> QDDrveSo.instance == null);
		shadowOf(select).receiveResult(toGetSn, Activity.RESULT_OK, shadowOf(getSn).getResultIntent());
		JSONObject picked = new JSONObject(shadowOf(select).getResultIntent().getStringExtra("response"));
		assertEquals("2126000001", picked.getString("devicenumber"));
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

	/** The special command 7E 70 steps over its tag-length pair and reads the swiped track. */
	@Test
	public void driverTakesTheSpecialCommandWithItsTags() {
		QDLink link = QDLink.getInstance(RuntimeEnvironment.getApplication());
		link.setHandsetPlug(1);
		link.start();
		assertNull(link.apduCommand(new byte[] {0x7E, 0x70, 0, 0, 0, 2, 0x40, 0}, -1));
		assertNull(System.getProperty("reader.track"));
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

	private InputPasswordActivity enterPin(Intent toPin) throws Exception {
		return Session.enterPin(toPin, "123456");
	}
}
