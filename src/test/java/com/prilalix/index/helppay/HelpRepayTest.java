package com.prilalix.index.helppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.helppay.db.BankDbHelper;
import com.prilalix.index.swipe.InputPasswordActivity;
import com.prilalix.index.swipe.ReceiptPhoneNumActivity;
import com.prilalix.index.swipe.SwipeCardActivity;
import com.prilalix.xqd.common.driver.QDDrveSo;

import backend.Session;
import backend.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Credit-card repayment against the backend stand-in, signed in as the seed merchant. */
@RunWith(RobolectricTestRunner.class)
public class HelpRepayTest {

	@Before
	public void signIn() throws Exception {
		TestSession.signIn();
	}

	@Test
	public void agreementOpensRepaymentAndTheCardList() throws Exception {
		HelpRepayAgreementActivity screen = Robolectric.buildActivity(HelpRepayAgreementActivity.class,
				new Intent().putExtra("title", "帮你还")).setup().get();
		screen.findViewById(R.id.ll_tv_agree).performClick();
		assertFalse(screen.findViewById(R.id.btn_apply_for).isEnabled());
		screen.findViewById(R.id.ll_tv_agree).performClick();

		screen.findViewById(R.id.btn_apply_for).performClick();

		assertEquals(HelpRepayBankListActivity.class.getName(), next(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cardIsFormattedAddedListedAndDeletedBySliding() throws Exception {
		HelpRepayAddBankCardActivity add = Robolectric.buildActivity(HelpRepayAddBankCardActivity.class).setup().get();
		add.cardNoInput.setText("6225880123456783");
		assertEquals("6225 8801 2345 6783", add.cardNoInput.getText().toString());
		add.findViewById(R.id.btn_apply_next).performClick();
		assertEquals(HelpRepayBankListActivity.class.getName(), next(add).getComponent().getClassName());
		assertTrue(savedCardNumbers().contains("6225880123456783"));

		HelpRepayBankListActivity list = Robolectric.buildActivity(HelpRepayBankListActivity.class).setup().get();
		TestSession.waitFor(() -> row(list, "招商银行 (尾号6783)") >= 0);
		int position = row(list, "招商银行 (尾号6783)");
		ListView listView = (ListView) list.findViewById(R.id.list_credit_card);
		ViewGroup row = (ViewGroup) listView.getChildAt(position - listView.getFirstVisiblePosition());
		slideLeft(listView, row.getTop() + row.getHeight() / 2);
		assertEquals(list.dpToPx(90), row.getScrollX());

		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除该张信用卡?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSession.waitFor(() -> row(list, "招商银行 (尾号6783)") < 0);
		assertEquals(-1, row(list, "招商银行 (尾号6783)"));
	}

	@Test
	public void wrongOrEmptyCardNumberIsRefused() throws Exception {
		HelpRepayAddBankCardActivity add = Robolectric.buildActivity(HelpRepayAddBankCardActivity.class).setup().get();
		add.findViewById(R.id.btn_apply_next).performClick();
		assertEquals("信用卡卡号不能为空", ShadowToast.getTextOfLatestToast());

		add.cardNoInput.setText("6225880123456784");
		add.findViewById(R.id.btn_apply_next).performClick();
		TestSession.waitFor(() -> "信用卡卡号有误".equals(message()));
		assertEquals("信用卡卡号有误", message());
		assertEquals(null, shadowOf(add).peekNextStartedActivity());
	}

	@Test
	public void historyOfCardNumbersIsOfferedAndCleared() throws Exception {
		BankDbHelper helper = new BankDbHelper(RuntimeEnvironment.getApplication());
		helper.getWritableDatabase().execSQL("insert into bank(bankNo) values (?)", new Object[] {"6221550123456786"});
		helper.close();
		HelpRepayAddBankCardActivity add = Robolectric.buildActivity(HelpRepayAddBankCardActivity.class).setup().get();
		assertEquals("6221550123456786", add.cardNoInput.getAdapter().getItem(0));
		assertEquals("清空历史记录", add.cardNoInput.getAdapter().getItem(1));

		add.cardNoInput.getOnItemClickListener().onItemClick(null, null, 1, 1);

		assertEquals("", add.cardNoInput.getText().toString());
		assertEquals(0, add.cardNoInput.getAdapter().getCount());
		assertTrue(savedCardNumbers().isEmpty());
	}

	@Test
	public void amountIsCheckedThenTheFeeConfirmedAndTheOrderMade() throws Exception {
		TestSession.send(ParamBuilder.getAddBankCardParam(code(), ticket(), "6221550123456786"));
		HelpRepayMoneyActivity money = Robolectric.buildActivity(HelpRepayMoneyActivity.class, new Intent()
				.putExtra("help_repay_bank_name", "工商银行 (尾号6786)").putExtra("help_repay_bank_no", "6221550123456786"))
				.setup().get();
		TestSession.waitFor(() -> money.maxAmount != null);
		assertTrue(money.amountInput.getHint().toString().startsWith("申请金额（实际可申请额度￥"));

		money.findViewById(R.id.btn_apply_next).performClick();
		assertEquals("金额不能为空", message());
		money.amountInput.setText("99999");
		money.findViewById(R.id.btn_apply_next).performClick();
		assertEquals("金额不足", message());

		money.amountInput.setText("1234.56");
		money.findViewById(R.id.btn_apply_next).performClick();
		TestSession.waitFor(() -> message() != null && message().startsWith("手续费"));
		assertEquals("手续费： ￥7.41\n\n还款金额： ￥1234.56\n\n预计到账时间： 5分钟内", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent result = next(money);
		assertEquals("result_from_bind_card", result.getStringExtra("result_from"));
		RepayResultActivity screen = Robolectric.buildActivity(RepayResultActivity.class, result).setup().get();
		assertEquals("信用卡还款申请中", text(screen, R.id.tv_application_state));
		assertEquals("￥7.41", text(screen, R.id.tv_repay_poundage));
		assertEquals("6221********6786", text(screen, R.id.tv_repay_card_no));
	}

	@Test
	public void amountKeepsTwoDecimals() throws Exception {
		HelpRepayMoneyActivity money = Robolectric.buildActivity(HelpRepayMoneyActivity.class).setup().get();
		money.amountInput.setText(".5");
		assertEquals("0.5", money.amountInput.getText().toString());
		money.amountInput.setText("12.345");
		assertEquals("12.34", money.amountInput.getText().toString());
	}

	@Test
	public void orderPaidByCardShowsPaidInTheBillsWithItsPledge() throws Exception {
		TestSession.send(ParamBuilder.getAddBankCardParam(code(), ticket(), "6221550123456786"));
		TestSession.send(ParamBuilder.getCreateRepayOrderParam(code(), ticket(), "6221550123456786", "10",
				"交易抵押", "备注", "确定"));
		payBySwipe("10.06");

		HelpRepayBillActivity bills = Robolectric.buildActivity(HelpRepayBillActivity.class).setup().get();
		ListView listView = (ListView) bills.findViewById(R.id.bill_list);
		TestSession.waitFor(() -> listView.getCount() > 0);
		shadowOf(listView).performItemClick(0);
		Intent detail = next(bills);
		assertEquals("result_from_bil", detail.getStringExtra("result_from"));
		assertEquals("10", detail.getStringExtra("repayMoney"));
		RepayResultActivity result = Robolectric.buildActivity(RepayResultActivity.class, detail).setup().get();
		assertEquals("信用卡还款成功", text(result, R.id.tv_application_state));

		result.findViewById(R.id.rl_listitem_pledge_details).performClick();
		HelpRepayPledgeDetails pledge = Robolectric.buildActivity(HelpRepayPledgeDetails.class, next(result))
				.setup().get();
		View row = ((ListView) pledge.findViewById(R.id.pledge_order_list)).getAdapter().getView(0, null, null);
		assertEquals("￥10.06", ((TextView) row.findViewById(R.id.tv_help_settlement)).getText().toString());
		assertEquals("小精灵(2126000001)", ((TextView) row.findViewById(R.id.tv_help_payWay)).getText().toString());
	}

	/** Pays on the audio-jack reader stand-in with the swipe area's screens, as its own test does. */
	private static void payBySwipe(String amount) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		cn.net.dacaishen.Start.onWifi();
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + code(), "小精灵,2126000001");
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		System.setProperty("reader.track", "6222020200112233445=49121010000000000");
		ActivityController<SwipeCardActivity> swipe = Robolectric.buildActivity(SwipeCardActivity.class,
				new Intent().putExtra("reqType", 601).putExtra("requestStr", "{\"payMoney\":\"" + amount + "\"}")).setup();
		TestSession.waitFor(() -> shadowOf(swipe.get()).peekNextStartedActivityForResult() != null);
		InputPasswordActivity pin = Session.enterPin(shadowOf(swipe.get()).getNextStartedActivityForResult().intent, "123456");
		Session.awaitStarted(pin, ReceiptPhoneNumActivity.class);
		swipe.pause().stop().destroy();
		TestSession.waitFor(() -> QDDrveSo.instance == null);
	}

	private static Intent next(Activity screen) throws Exception {
		TestSession.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int row(HelpRepayBankListActivity list, String name) {
		for (int i = 0; i < list.bankList.size(); i++) {
			if (name.equals(list.bankList.get(i).getCardName())) {
				return i;
			}
		}
		return -1;
	}

	private static void slideLeft(ListView listView, float y) {
		long down = SystemClock.uptimeMillis();
		float right = listView.getWidth() - 10;
		listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, y, 0));
		for (float x = right; x > 10; x -= 40) {
			listView.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		listView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static java.util.List<String> savedCardNumbers() {
		java.util.List<String> numbers = new java.util.ArrayList<String>();
		BankDbHelper helper = new BankDbHelper(RuntimeEnvironment.getApplication());
		try (Cursor cursor = helper.getReadableDatabase().query("bank", new String[] {"bankNo"}, null, null, null, null, null)) {
			while (cursor.moveToNext()) {
				numbers.add(cursor.getString(0));
			}
		}
		helper.close();
		return numbers;
	}

	private static String code() {
		return prefs(R.string.user_code);
	}

	private static String ticket() {
		return prefs(R.string.user_ticket);
	}

	private static String prefs(int key) {
		return PrefsUtils.getStringPref(RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication().getString(key), "");
	}
}
