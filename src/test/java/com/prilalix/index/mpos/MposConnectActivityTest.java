package com.prilalix.index.mpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.net.dacaishen.R;

import backend.Session;
import backend.Store;
import backend.TestSession;
import devices.MposReader;
import devices.ReaderLink;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.ui.DeviceBindActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MposConnectActivityTest {

	@Test
	public void paysTheAmountWithTheBoundReaderAndReturnsTheResult() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Store.Account merchant = Session.signIn(app);
		String sn = MposUpdateConnectActivityTest.SN;
		// Bound with its MAC; 我的设备 keeps the merchant's devices for the payment screens.
		TestSession.send(ParamBuilder.getDeviceBindParam(merchant.code, merchant.ticket, sn, "mpos",
				MposUpdateConnectActivityTest.MAC, "1"));
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + merchant.code, "mpos," + sn);
		Robolectric.buildActivity(DeviceBindActivity.class).setup();
		Session.await(() -> PrefsUtils.getStringPref(app, app.getString(R.string.device_response) + merchant.code, "")
				.contains(sn));
		MposReader reader = new MposReader("MPOS-" + sn, sn, false);
		ReaderLink.attach(reader, MposUpdateConnectActivityTest.MAC);
		reader.insertCard(new MposReader.Card(TransactionServiceTest.CARD, "2512", "123456"), "");

		Intent intent = new Intent(app, MposConnectActivity.class).putExtra("reqType", 610)
				.putExtra("requestStr", new JSONObject().put("payMoney", "8.80").put("serviceType", "收款").toString());
		MposConnectActivity activity = Robolectric.buildActivity(MposConnectActivity.class, intent).setup().get();
		// Robolectric records a started service: it is run from the intent that the screen sent.
		ServiceController<TransactionService> service = Robolectric.buildService(TransactionService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Session.await(activity::isFinishing);
		service.destroy();
		JSONObject answer = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("response"));
		assertEquals("1", answer.getString("结果"));
		assertEquals("8.80", answer.getString("金额_输出"));
	}
}
