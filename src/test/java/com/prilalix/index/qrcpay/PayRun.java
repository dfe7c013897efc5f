package com.prilalix.index.qrcpay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a run of the QR payments does around the app: signs in, waits, reads a code, pays. */
public final class PayRun {

	private PayRun() {
	}

	/** Puts the phone on Wi-Fi, signs the seed account in and keeps its code and ticket as login does. */
	public static void signIn() throws Exception {
		backend.PaymentServers.start();
		Context context = RuntimeEnvironment.getApplication();
		cn.net.dacaishen.Start.onWifi();
		String[] reply = new String[1];
		VolleyNetwork network = VolleyNetwork.getInstance(context, "signIn");
		network.setBaseUrl(Constants.apiUrl);
		network.sendRequest(ParamBuilder.getLoginParam(context, "13800000001", "test1234"),
				response -> reply[0] = (String) response, error -> reply[0] = "{}");
		waitFor(() -> reply[0] != null);
		JSONObject json = new JSONObject(reply[0]);
		PrefsUtils.putStringPref(context, "user_code", json.getString("商户编号"));
		PrefsUtils.putStringPref(context, "user_ticket", json.getString("商户访问凭证"));
	}

	/**
	 * Confirms a cancel while the app's API host has no server, as when the network fails, and
	 * returns the message of the alert that then shows.
	 */
	public static String cancelWithoutTheServer(Runnable confirmCancel) throws Exception {
		backend.Session.withoutTheServer(() -> {
			confirmCancel.run();
			waitFor(() -> "网络请求失败".equals(alertMessage()));
		});
		return alertMessage();
	}

	private static String alertMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The text of the QR code drawn in the bitmap, read as a wallet would (clear pixels are white). */
	public static String read(Bitmap bitmap) throws Exception {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (pixels[i] >>> 24) == 0 ? 0xffffffff : pixels[i];
		}
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	/** The customer's wallet opening a pay link. */
	public static String open(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
