package com.prilalix.index.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import cn.net.dacaishen.R;

import backend.Session;
import backend.Store;
import devices.MposReader;
import devices.ReaderLink;

import java.util.List;

import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.bean.RequestInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransactionServiceTest {

	static final String MAC = "20:26:12:17:00:15";
	static final String CARD = "6222020200112233445";
	static final String SMALL_CARD = "6228480000000000017";
	private ServiceController<TransactionService> service;

	/** Starts the service as MposConnectActivity does, for the reader at MAC with the card in. */
	private MposReader start(int reqType, String payMoney, RequestInfo bean, MposReader.Card card, String keyed)
			throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Store.Account merchant = Session.signIn(app);
		MposReader reader = new MposReader("MPOS-88012315", "88012315", false);
		if (card != null) {
			ReaderLink.attach(reader, MAC);
			reader.insertCard(card, keyed);
		}
		JSONObject request = new JSONObject().put("payMoney", payMoney).put("payeeNo", merchant.code)
				.put("payeeName", merchant.name).put("payeeSign", merchant.ticket);
		Intent intent = new Intent(app, TransactionService.class).putExtra("requestStr", request.toString())
				.putExtra("reqType", reqType).putExtra("currentSn", reader.serial).putExtra("currentMac", MAC).putExtra("bean", bean);
		service = Robolectric.buildService(TransactionService.class, intent).create().startCommand(0, 1);
		return reader;
	}

	/** The "str" of the first mPOS broadcast of this type. */
	private String broadcast(String type) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// A copy: the service's threads may broadcast meanwhile.
		for (Intent intent : new java.util.ArrayList<Intent>(sent)) {
			if (type.equals(intent.getStringExtra("type"))) {
				return intent.getStringExtra("str");
			}
		}
		return null;
	}

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void paysTheAmountWithTheCardAndItsPin() throws Exception {
		MposReader reader = start(610, "12.50", null, new MposReader.Card(CARD, "2512", "123456"), "");
		Session.await(() -> broadcast("transer_complete") != null);
		JSONObject answer = new JSONObject(broadcast("transer_complete"));
		assertEquals("1", answer.getString("结果"));
		assertEquals("12.50", answer.getString("金额_输出"));
		assertEquals("622202******3445", answer.getString("卡号_输出"));
		Session.await(() -> reader.screen().contains("交易成功"));
	}

	@Test
	public void consumesTheAmountKeyedOnTheReaderAndKeepsTheSignedReceipt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		start(601, "", null, new MposReader.Card(CARD, "2512", "123456"), "30");
		String payee = PrefsUtils.getStringPref(app, app.getString(R.string.user_code), "");
		Session.await(() -> !PrefsUtils.getStringPref(app, app.getString(R.string.mpos_print_data) + payee, "").isEmpty());
		JSONObject record = new JSONObject(PrefsUtils.getStringPref(app,
				app.getString(R.string.mpos_consume_response) + payee, ""));
		assertEquals("1", record.getString("订单状态"));
		assertEquals("30.00", record.getString("金额_输出"));
		assertNotNull(broadcast("repay_record"));
		JSONObject receipt = new JSONObject(PrefsUtils.getStringPref(app, app.getString(R.string.mpos_print_data) + payee, ""));
		assertTrue(receipt.getJSONArray("结果列表").toString().contains(record.getString("修改时间")));
		String sign = PrefsUtils.getStringPref(app, app.getString(R.string.sign_mpos_path) + payee, "");
		// The whole image: the screen decodes it for the receipt when it next opens.
		assertNotNull(BitmapFactory.decodeFile(sign));
	}

	@Test
	public void showsTheBalanceOfTheCard() throws Exception {
		MposReader reader = start(602, "", null, new MposReader.Card(SMALL_CARD, "2612", "888888"), "");
		Session.await(() -> "余额：20.00元".equals(ShadowToast.getTextOfLatestToast()));
		Session.await(() -> reader.screen().contains("余额：20.00元"));
	}

	private static RequestInfo transfer(String amount, String fee) {
		RequestInfo bean = new RequestInfo();
		bean.setPayeeName("李四");
		bean.setPayeeCardNo("6225880100009999");
		bean.setTransferMoney(amount);
		bean.setFee(fee);
		bean.setPayeeBankName("招商银行");
		return bean;
	}

	@Test
	public void transfersTheAmountAndFeeFromTheCard() throws Exception {
		start(607, "", transfer("100.00", "2.00"), new MposReader.Card(CARD, "2512", "123456"), "");
		Session.await(() -> broadcast("transer_complete") != null);
		// In the page's form, as the swipe reader's screens give it.
		JSONObject answer = new JSONObject(broadcast("transer_complete"));
		assertEquals("1", answer.getString("rescode"));
		assertEquals("100.00 102.00", answer.getString("transfermoney") + " " + answer.getString("paymoney"));
	}

	@Test
	public void repaysACreditCardThroughTheSameService() throws Exception {
		start(608, "", transfer("200.00", "1.20"), new MposReader.Card(CARD, "2512", "123456"), "");
		Session.await(() -> broadcast("transer_complete") != null);
		JSONObject answer = new JSONObject(broadcast("transer_complete"));
		assertEquals("1 200.00 201.20", answer.getString("rescode") + " " + answer.getString("transfermoney") + " "
				+ answer.getString("paymoney"));
	}

	@Test
	public void aRefusedPaymentShowsItsMessage() throws Exception {
		MposReader reader = start(610, "50.00", null, new MposReader.Card(CARD, "2512", "000000"), "");
		Session.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		Session.await(() -> reader.screen().contains("密码错误"));
		assertNull(broadcast("transer_complete"));
	}

	@Test
	public void aTransferTheCardCannotCoverStopsBeforeThePin() throws Exception {
		MposReader reader = start(607, "", transfer("100.00", "2.00"), new MposReader.Card(SMALL_CARD, "2612", "888888"), "");
		Session.await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		Session.await(() -> reader.screen().contains("余额不足"));
		assertNull(broadcast("transer_complete"));
	}

	@Test
	public void aReaderThatIsNotFoundIsReported() throws Exception {
		start(610, "1.00", null, null, "");
		// Two tries of ten seconds each to find the reader's service.
		for (int i = 0; i < 4 && broadcast("connect_fail") == null; i++) {
			Thread.sleep(8000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("88012315", broadcast("connect_fail"));
	}
}
