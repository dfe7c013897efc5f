package com.prilalix.index.qrcpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Showing a code: the stand-in makes the order, the app draws its link and polls until it ends. */
@RunWith(RobolectricTestRunner.class)
public class QRCodePayActivity2Test {

	private QRCodePayActivity2 activity;
	private ActivityController<QRCodePayActivity2> controller;

	@Before
	public void signIn() throws Exception {
		PayRun.signIn();
	}

	private String showCode(String amount) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodePayActivity2.class)
				.putExtra("amount", amount).putExtra(Constants.typePayKey, Constants.weixinPayKey);
		controller = Robolectric.buildActivity(QRCodePayActivity2.class, intent);
		activity = controller.setup().get();
		PayRun.waitFor(() -> activity.qrCodeView.getDrawable() != null);
		return activity.errorMessage.isEmpty()
				? PayRun.read(((BitmapDrawable) activity.qrCodeView.getDrawable()).getBitmap()) : null;
	}

	private Intent resultScreen() throws Exception {
		PayRun.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void customerPaysTheCodeShownAndTheSuccessScreenShowsTheAmount() throws Exception {
		String link = showCode("12.80");
		assertTrue(link, link.startsWith("https://pos.example/center/qrpay?order="));

		assertEquals("支付成功：￥12.80", PayRun.open(link));

		Intent result = resultScreen();
		assertEquals(QRCodePaySucActivity2.class.getName(), result.getComponent().getClassName());
		QRCodePaySucActivity2 success = Robolectric.buildActivity(QRCodePaySucActivity2.class, result).setup().get();
		assertEquals("￥ 12.80", ((TextView) success.findViewById(R.id.tv_amount)).getText().toString());
		assertEquals("交易成功", ((TextView) success.findViewById(R.id.tv_msg)).getText().toString());
	}

	@Test
	public void codePaidWhileTheScreenWasAwayIsSeenOnReturn() throws Exception {
		String link = showCode("7.00");
		controller.pause().stop();
		assertEquals("支付成功：￥7.00", PayRun.open(link));
		controller.start().resume();

		assertEquals("suc", resultScreen().getStringExtra("result"));
	}

	@Test
	public void zeroAmountGetsNoCode() throws Exception {
		assertEquals(null, showCode("0.00"));
		assertEquals("交易金额无效", activity.errorMessage);
	}

	@Test
	public void codeNotPaidInTimeEndsOnTheFailureScreen() throws Exception {
		System.setProperty("backend.codeExpirySeconds", "0");
		try {
			showCode("5.00");
		} finally {
			System.clearProperty("backend.codeExpirySeconds");
		}
		Intent result = resultScreen();
		assertEquals(QRCodePaySucActivity2.class.getName(), result.getComponent().getClassName());
		assertEquals("fail", result.getStringExtra("result"));
	}

	@Test
	public void cancelledCodeClosesTheScreenAndCannotBePaid() throws Exception {
		String link = showCode("3.00");
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		PayRun.waitFor(() -> activity.isFinishing());

		assertTrue(activity.isFinishing());
		assertEquals("订单已结束", PayRun.open(link));
	}

	@Test
	public void cancelThatCannotReachTheServerShowsTheErrorAndStillSeesThePayment() throws Exception {
		String link = showCode("4.00");
		assertEquals("网络请求失败", PayRun.cancelWithoutTheServer(() -> {
			activity.onBackPressed();
			ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		}));
		assertEquals("支付成功：￥4.00", PayRun.open(link));
		assertEquals("suc", resultScreen().getStringExtra("result"));
	}
}
