package com.prilalix.index.mispro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import cn.net.dacaishen.R;
import cn.net.dacaishen.Start;

import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.swipe.ConsumeSucRsultActivity;
import com.prilalix.index.swipe.InputPasswordActivity;
import com.prilalix.index.swipe.ReceiptPhoneNumActivity;
import com.prilalix.xqd.IndexActivity;
import com.prilalix.xqd.common.bean.RequestInfo;

import java.time.Duration;

import backend.Session;
import backend.Store;
import reader.AudioJackReader;
import reader.Readers;
import reader.ShadowAudioJack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A payment on the MIS Pro reader: the amount, the card swiped on the jack, then the PIN screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAudioJack.class)
public class MISProSwipeCardTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<MISProSwipeCardActivity> controller;

	@Before
	public void bindTheReader() throws Exception {
		Store.Account account = Session.signIn(app);
		Start.onWifi();
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + account.code,
				"刷卡器Pro," + AudioJackReader.READER.serial);
		AudioJackReader.READER.card = "6222020200112233445=4912101";
		ShadowAudioJack.connect();
	}

	/** The screen stops the reader's audio a moment after it closes. */
	@After
	public void close() {
		if (controller.get().isDestroyed()) {
			return;
		}
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private MISProSwipeCardActivity pay(String amount) {
		Intent intent = new Intent(app, MISProSwipeCardActivity.class).putExtra("reqType", 601)
				.putExtra("requestStr", "{\"payMoney\":\"" + amount + "\",\"serviceType\":\"消费\"}");
		controller = Robolectric.buildActivity(MISProSwipeCardActivity.class, intent).setup();
		AudioJackReader.plugIn(app);
		return controller.get();
	}

	/** The PIN goes as typed, and the issuer's card pays with it. */
	@Test
	public void theCardSwipedForTheAmountIsPaidWithItsPin() throws Exception {
		MISProSwipeCardActivity activity = pay("12.34");
		Readers.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InputPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1234, AudioJackReader.READER.amount);
		assertEquals("12.34", next.getStringExtra("payMoney"));
		assertEquals(AudioJackReader.READER.serial, next.getStringExtra("elfinNum"));
		assertEquals("6222020200112233445F", next.getStringExtra("cardNum"));

		Intent paid = Session.awaitStarted(Session.enterPin(next, "123456"), ReceiptPhoneNumActivity.class);
		JSONObject response = new JSONObject(paid.getStringExtra("response"));
		assertEquals("12.34", response.getString("金额_输出"));

		// The signature goes up as "MPOS", as for every reader but the 小精灵; an unknown order is refused.
		ReceiptPhoneNumActivity phone = Robolectric.buildActivity(ReceiptPhoneNumActivity.class, paid).setup().get();
		for (char digit : "13900000002".toCharArray()) {
			phone.onKeyPress(phone.findViewById(R.id.class.getField("btn_" + digit).getInt(null)));
		}
		phone.findViewById(R.id.btn_submit).performClick();
		Intent toSuccess = shadowOf(Session.sign(shadowOf(phone).getNextStartedActivity())).getNextStartedActivity();
		ConsumeSucRsultActivity unknown = Robolectric.buildActivity(ConsumeSucRsultActivity.class, new Intent(toSuccess)
				.putExtra("response", response.put("客户端订单号_输出", "D0").toString())).setup().get();
		unknown.findViewById(R.id.btn_submit).performClick();
		assertEquals("上传签名失败，请点击“重试”重新上传", shadowOf(Session.awaitAlert()).getMessage().toString());
		ConsumeSucRsultActivity success = Robolectric.buildActivity(ConsumeSucRsultActivity.class, toSuccess).setup().get();
		success.findViewById(R.id.btn_submit).performClick();
		Session.awaitStarted(success, IndexActivity.class);
	}

	@Test
	public void aCardPulledOutIsGivenUpAndReadAgain() throws Exception {
		AudioJackReader.READER.failedReads = 1;
		MISProSwipeCardActivity activity = pay("8.00");
		Readers.await(() -> message().startsWith("读卡失败/卡中途拔出"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Readers.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(0, AudioJackReader.READER.failedReads);
		assertEquals("6222020200112233445F", shadowOf(activity).getNextStartedActivity().getStringExtra("cardNum"));
	}

	@Test
	public void aLargeTransferWithItsFeeIsConfirmedByTheHolderBeforeThePin() throws Exception {
		RequestInfo bean = new RequestInfo();
		bean.setPayeeName("李四");
		bean.setPayeeCardNo("6225880100009999");
		bean.setTransferMoney("9999.00");
		bean.setFee("2.00");
		Intent intent = new Intent(app, MISProSwipeCardActivity.class).putExtra("reqType", 607).putExtra("bean", bean)
				.putExtra("requestStr", "{\"payMoney\":\"9999.00\",\"serviceType\":\"转账\"}");
		controller = Robolectric.buildActivity(MISProSwipeCardActivity.class, intent).setup();
		AudioJackReader.plugIn(app);
		MISProSwipeCardActivity activity = controller.get();
		// With the fee the transfer reaches the large amount that the holder confirms first.
		Readers.await(() -> message().startsWith("本笔交易金额10001.00元"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Readers.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InputPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(607, next.getIntExtra("reqType", 0));
		assertEquals("6225880100009999", ((RequestInfo) next.getSerializableExtra("bean")).getPayeeAccount());
	}

	/** Leaving just as the reader is recognised: its audio stops, and the step queued for it does nothing. */
	@Test
	public void leavingAsTheReaderIsRecognisedStopsQuietly() throws Exception {
		MISProSwipeCardActivity activity = pay("8.00");
		Readers.await(() -> (boolean) ReflectionHelpers.getField(activity, "headsetInitialized")
				&& !(boolean) ReflectionHelpers.getField(activity, "audioPending"));
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(null, MISProSwipeCardActivity.audioLib);
	}

	/** Closed and opened again at once: the new screen still reads the card. */
	@Test
	public void reopenedAtOnceTheScreenStillReadsTheCard() throws Exception {
		pay("8.00");
		controller.pause().stop().destroy();
		MISProSwipeCardActivity again = pay("8.00");
		Readers.await(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals("6222020200112233445F", shadowOf(again).getNextStartedActivity().getStringExtra("cardNum"));
	}

	private static String message() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}
}
