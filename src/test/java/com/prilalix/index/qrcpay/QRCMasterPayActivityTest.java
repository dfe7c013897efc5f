package com.prilalix.index.qrcpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.android.volley.TimeoutError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.twodimcode.camera.QRCodeInit;
import com.prilalix.common.util.Constants;

import java.lang.reflect.Field;
import java.util.Arrays;

import backend.PaymentServers;
import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Scanning the customer's wallet code: a camera frame holding the code is decoded, and the result
 * screen pays it through the stand-in and shows paid, failed or waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCMasterPayActivityTest {

	private QRCMasterPayResultActivity result;

	@Before
	public void signIn() throws Exception {
		PayRun.signIn();
	}

	/** The camera's preview frame (NV21) with the code's QR image in it, as the camera gives it. */
	private static byte[] frameShowing(String code, int width, int height) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, height / 2, height / 2);
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					frame[(y + height / 4) * width + x + width / 4] = 0;
				}
			}
		}
		return frame;
	}

	/** Scans the code with the camera and returns the intent for the result screen. */
	private Intent scan(String code, String amount) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCMasterPayActivity.class)
				.putExtra("amount", amount).putExtra(Constants.typePayKey, Constants.aliPayKey);
		QRCMasterPayActivity scanner = Robolectric.buildActivity(QRCMasterPayActivity.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
		Field field = QRCodeInit.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(QRCodeInit.getInstance());
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frameShowing(code, size.width, size.height));
		PayRun.waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		return shadowOf(scanner).getNextStartedActivity();
	}

	private String paidAs(String code, String amount) throws Exception {
		result = Robolectric.buildActivity(QRCMasterPayResultActivity.class, scan(code, amount)).setup().get();
		PayRun.waitFor(() -> !text(R.id.tv_status_title).equals("交易处理中") || !text(R.id.tv_order).isEmpty());
		return text(R.id.tv_status_title);
	}

	private String text(int id) {
		return ((TextView) result.findViewById(id)).getText().toString();
	}

	@Test
	public void scannedCodeIsDecodedAndPaid() throws Exception {
		Intent next = scan("281234567890123456", "25.50");
		assertEquals(QRCMasterPayResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("281234567890123456", next.getStringExtra(Constants.qrcResultKey));
		assertEquals("25.50", next.getStringExtra("amount"));

		result = Robolectric.buildActivity(QRCMasterPayResultActivity.class, next).setup().get();
		PayRun.waitFor(() -> text(R.id.tv_status_title).equals("交易成功"));
		assertEquals("交易成功", text(R.id.tv_status_title));
		assertEquals("￥25.50", text(R.id.tv_amount));
	}

	@Test
	public void codeThatIsNoWalletCodeFailsWithTheReason() throws Exception {
		assertEquals("交易失败", paidAs("hello", "8.00"));
		assertEquals("付款码无效，请顾客刷新付款码", text(R.id.tv_pay_fail));
	}

	@Test
	public void paymentWaitingForTheCustomerEndsPaidOnceConfirmed() throws Exception {
		assertEquals("交易处理中", paidAs("281111111111111111", "1500.00"));
		assertEquals("支付成功：￥1500.00", PayRun.open("https://pos.example/center/qrpay?order=" + text(R.id.tv_order)));
		PayRun.waitFor(() -> text(R.id.tv_status_title).equals("交易成功"));
		assertEquals("交易成功", text(R.id.tv_status_title));
	}

	/** The pay request times out (its reply lost) though the wallet paid: the status query shows it paid. */
	@Test
	public void paymentWhoseReplyIsLostEndsPaidOnTheStatusQuery() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCMasterPayResultActivity.class)
				.putExtra("amount", "30.00").putExtra(Constants.typePayKey, Constants.aliPayKey)
				.putExtra(Constants.qrcResultKey, "283333333333333333");
		Store store = PaymentServers.store();
		int paid = store.transactions.size();
		synchronized (store) {
			result = Robolectric.buildActivity(QRCMasterPayResultActivity.class, intent).setup().get();
		}
		for (int i = 0; i < 1000 && store.transactions.size() == paid; i++) {
			Thread.sleep(20);
		}
		VolleyNetwork.getInstance(result, QRCMasterPayResultActivity.class.getName()).cancelAll();
		new AliPayErrorListener(result).onErrorResponse(new TimeoutError());
		PayRun.waitFor(() -> text(R.id.tv_status_title).equals("交易成功"));
		assertEquals("交易成功", text(R.id.tv_status_title));
	}

	@Test
	public void paymentStillWaitingOnQueryIsRevokedOnConfirm() throws Exception {
		paidAs("282222222222222222", "2000.00");
		result.findViewById(io.rong.imkit.R.id.btn_cancel).performClick();
		PayRun.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		PayRun.waitFor(() -> text(R.id.tv_status_title).equals("交易失败"));
		assertEquals("交易失败", text(R.id.tv_status_title));
		assertEquals(View.VISIBLE, result.findViewById(R.id.btn_complete).getVisibility());
	}
}
