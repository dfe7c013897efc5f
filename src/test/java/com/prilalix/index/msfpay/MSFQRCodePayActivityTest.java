package com.prilalix.index.msfpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.index.qrcpay.PayRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bank's QR payment: the stand-in makes the order, the customer pays its link, the app sees it paid. */
@RunWith(RobolectricTestRunner.class)
public class MSFQRCodePayActivityTest {

	@Test
	public void customerPaysTheBankCodeAndTheSuccessScreenShowsTheAmount() throws Exception {
		MSFQRCodePayActivity activity = shown("66.00");

		String link = PayRun.read(((BitmapDrawable) activity.qrImage.getDrawable()).getBitmap());
		assertEquals("https://pos.example/center/qrpay?order=" + activity.orderNo, link);
		assertEquals("支付成功：￥66.00", PayRun.open(link));

		PayRun.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent result = shadowOf(activity).getNextStartedActivity();
		MSFQRCodePaySucActivity success = Robolectric.buildActivity(MSFQRCodePaySucActivity.class, result).setup().get();
		assertEquals("￥ 66.00", ((TextView) success.findViewById(R.id.tv_amount)).getText().toString());
		assertEquals("交易成功", ((TextView) success.findViewById(R.id.tv_msg)).getText().toString());
	}

	@Test
	public void codePaidWhileTheScreenWasAwayIsSeenOnReturn() throws Exception {
		PayRun.signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MSFQRCodePayActivity.class)
				.putExtra("amount", "9.00");
		ActivityController<MSFQRCodePayActivity> controller = Robolectric.buildActivity(MSFQRCodePayActivity.class, intent).setup();
		MSFQRCodePayActivity activity = controller.get();
		PayRun.waitFor(() -> activity.qrImage.getDrawable() != null);

		controller.pause().stop();
		assertEquals("支付成功：￥9.00", PayRun.open("https://pos.example/center/qrpay?order=" + activity.orderNo));
		controller.start().resume();

		PayRun.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("suc", shadowOf(activity).getNextStartedActivity().getStringExtra("result"));
	}

	/** A cancel that can't reach the server leaves the order open: the error shows, and a later payment is still seen. */
	@Test
	public void cancelThatFailsShowsTheErrorAndStillSeesThePayment() throws Exception {
		MSFQRCodePayActivity activity = shown("8.00");

		assertEquals("网络请求失败", PayRun.cancelWithoutTheServer(() -> {
			activity.findViewById(R.id.ll_switch).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}));
		assertEquals("支付成功：￥8.00", PayRun.open("https://pos.example/center/qrpay?order=" + activity.orderNo));
		PayRun.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("suc", shadowOf(activity).getNextStartedActivity().getStringExtra("result"));
	}

	/** The seed merchant signed in and the screen opened for amount, with its code shown. */
	private static MSFQRCodePayActivity shown(String amount) throws Exception {
		PayRun.signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MSFQRCodePayActivity.class)
				.putExtra("amount", amount);
		MSFQRCodePayActivity activity = Robolectric.buildActivity(MSFQRCodePayActivity.class, intent).setup().get();
		PayRun.waitFor(() -> activity.qrImage.getDrawable() != null);
		return activity;
	}
}
