package com.prilalix.common.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The code pattern read from an incoming SMS (GetForgetPWDActivityTest runs the screen that waits for it). */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeReceiverTest {

	@Test
	public void codeIsTakenOnlyFromTheAppsSms() {
		Context app = RuntimeEnvironment.getApplication();
		List<String> codes = new ArrayList<String>();
		SmsCodeReceiver receiver = new SmsCodeReceiver();
		receiver.setListener(codes::add);
		app.registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

		app.sendBroadcast(sms("您的快递单号 20241130，验证码 8841"));
		app.sendBroadcast(sms("【大财神】您的验证码是 482913，5分钟内有效。"));
		shadowOf(Looper.getMainLooper()).idle();

		// Another sender's SMS gives no code; the app's gives its first run of 4 to 6 digits.
		assertEquals(List.of("482913"), codes);
	}

	/** An incoming SMS as the radio delivers it: one GSM SMS-DELIVER PDU with UCS-2 text. */
	public static Intent sms(String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(new byte[] {0x00, 0x04, 0x0B, (byte) 0x81, 0x01, 0x56, 0x23, 0x45, 0x67, (byte) 0xF8,
				0x00, 0x08, 0x62, 0x21, 0x71, 0x21, 0x04, 0x05, 0x00, (byte) body.length});
		pdu.writeBytes(body);
		return new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
	}
}
