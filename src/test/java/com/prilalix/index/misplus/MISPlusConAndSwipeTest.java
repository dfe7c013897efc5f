package com.prilalix.index.misplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.net.dacaishen.R;
import cn.net.dacaishen.Start;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.swipe.ConsumeFailRsultActivity;
import com.prilalix.index.swipe.InputPasswordActivity;

import backend.Session;
import backend.Store;
import backend.TestSession;
import reader.BluetoothReader;
import reader.Readers;
import reader.ShadowBluetoothReader;
import reader.ShadowReaderAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A payment on the bound MIS Plus reader: connected by its address, the card swiped, the PIN screen,
 * where a PIN other than the card's is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowBluetoothReader.class, ShadowReaderAdapter.class})
public class MISPlusConAndSwipeTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void bindTheReader() throws Exception {
		Store.Account account = Session.signIn(app);
		Start.onWifi();
		ShadowBluetoothReader.switchOn();
		String serial = BluetoothReader.READER.serial;
		TestSession.send(ParamBuilder.getDeviceBindParam(account.code, account.ticket, serial,
				Constants.cardReaderPlusName, BluetoothReader.ADDRESS, "1.0"));
		PrefsUtils.putStringPref(app, app.getString(R.string.device_response) + account.code,
				TestSession.send(ParamBuilder.getCheckBindingParam(app, account.code, account.ticket, "1")));
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + account.code, "刷卡器Plus," + serial);
		BluetoothReader.READER.card = "6222020200112233445=4912101";
	}

	private ActivityController<MISPlusConAndSwipeActivity> open() {
		Intent intent = new Intent(app, MISPlusConAndSwipeActivity.class).putExtra("reqType", 601)
				.putExtra("requestStr", "{\"payMoney\":\"56.78\",\"serviceType\":\"消费\"}");
		return Robolectric.buildActivity(MISPlusConAndSwipeActivity.class, intent).setup();
	}

	@Test
	public void theBoundReaderReadsTheCardForTheAmountAndAWrongPinIsRefused() throws Exception {
		ActivityController<MISPlusConAndSwipeActivity> controller = open();
		MISPlusConAndSwipeActivity activity = controller.get();
		Readers.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InputPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5678, BluetoothReader.READER.amount);
		assertEquals(BluetoothReader.READER.serial, next.getStringExtra("elfinNum"));
		assertEquals("6222020200112233445F", next.getStringExtra("cardNum"));

		Intent refused = Session.awaitStarted(Session.enterPin(next, "654321"), ConsumeFailRsultActivity.class);
		assertEquals("密码错误", new JSONObject(refused.getStringExtra("response")).getString("结果描述"));
		controller.pause().stop().destroy();
	}

	/** Left once connected and opened again before that screen is destroyed: the new one still reads the card. */
	@Test
	public void reopenedBeforeTheFirstIsDestroyedTheScreenStillReadsTheCard() throws Exception {
		ActivityController<MISPlusConAndSwipeActivity> first = open();
		TextView prompt = first.get().findViewById(R.id.xcs_mpos_consume_connect_promt);
		Readers.await(() -> prompt.getText().toString().startsWith("连接成功"));
		ActivityController<MISPlusConAndSwipeActivity> again = open();
		first.pause().stop().destroy();
		Readers.await(() -> shadowOf(again.get()).peekNextStartedActivity() != null);

		assertEquals("6222020200112233445F", shadowOf(again.get()).getNextStartedActivity().getStringExtra("cardNum"));
		again.pause().stop().destroy();
	}
}
