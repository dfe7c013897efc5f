package com.prilalix.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.prilalix.userinfo.lock.GestureVerifyActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The headset, phone and gesture lock broadcasts, sent as Android sends them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void setGestureClosesTheWaitingVerifyScreen() {
		GestureVerifyActivity verify = Robolectric.setupActivity(GestureVerifyActivity.class);
		app.sendBroadcast(new Intent("finish_GestureVerifyActivity"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(verify.isFinishing());
	}

	@Test
	public void headsetPlugReachesTheListenerWithMicrophoneOrNot() {
		List<Integer> states = new ArrayList<Integer>();
		HeadsetReceiver receiver = new HeadsetReceiver();
		receiver.setListener(states::add);
		app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		plug(1, 1);
		plug(1, 0);
		plug(0, 0);

		// 1: a reader (with microphone) in; 2: a headset without one; 0: out.
		assertEquals(List.of(1, 2, 0), states);
	}

	@Test
	public void ringingIsFlaggedAndTheSwipeToldUntilTheLineIsIdle() {
		int[] told = new int[1];
		PhoneStatReceiver.callListener = () -> told[0]++;
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		phoneState();
		assertTrue(PhoneStatReceiver.ringing);
		assertEquals(1, told[0]);

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		phoneState();
		assertFalse(PhoneStatReceiver.ringing);
		assertEquals(1, told[0]);
		PhoneStatReceiver.callListener = null;
	}

	private void plug(int state, int microphone) {
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", microphone));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The manifest registers PhoneStatReceiver for this broadcast. */
	private void phoneState() {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
