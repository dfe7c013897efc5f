package com.prilalix.index.mispro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import cn.net.dacaishen.R;
import cn.net.dacaishen.Start;

import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.swipe.InputPasswordActivity;

import backend.Session;
import backend.Store;
import reader.AudioJackReader;
import reader.Readers;
import reader.ShadowAudioJack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A payment on the MIS Pro reader: the amount, the card swiped on the jack, then the PIN screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAudioJack.class)
public class MISProSwipeCardTest {

	@Test
	public void theCardSwipedForTheAmountGoesToThePinScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Store.Account account = Session.signIn(app);
		Start.onWifi();
		String serial = AudioJackReader.READER.serial;
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + account.code, "刷卡器Pro," + serial);
		AudioJackReader.READER.card = "6222020200112233445=4912101";
		ShadowAudioJack.connect();
		Intent intent = new Intent(app, MISProSwipeCardActivity.class).putExtra("reqType", 601)
				.putExtra("requestStr", "{\"payMoney\":\"12.34\",\"serviceType\":\"消费\"}");
		ActivityController<MISProSwipeCardActivity> controller = Robolectric.buildActivity(MISProSwipeCardActivity.class,
				intent).setup();
		MISProSwipeCardActivity activity = controller.get();
		AudioJackReader.plugIn(app);
		Readers.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InputPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1234, AudioJackReader.READER.amount);
		assertEquals("12.34", next.getStringExtra("payMoney"));
		assertEquals(serial, next.getStringExtra("elfinNum"));
		assertEquals("6222020200112233445F", next.getStringExtra("cardNum"));
		controller.pause().stop().destroy();
	}
}
