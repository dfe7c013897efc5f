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
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.ui.DeviceBindActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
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

	/** A downloaded G2 file whose MD5 isn't the update's is deleted, and the stored update with it. */
	@Test
	public void aG2FileThatFailsItsMd5DropsTheStoredUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Store.Account merchant = Session.signIn(app);
		String sn = MposUpdateConnectActivityTest.SN;
		PrefsUtils.putStringPref(app, app.getString(R.string.device_response) + merchant.code,
				"{\"小精灵绑定列表\":[{\"设备类型\":\"mpos\",\"小精灵编号\":\"" + sn + "\",\"mac地址\":\""
						+ MposUpdateConnectActivityTest.MAC + "\"}]}");
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + merchant.code, "mpos," + sn);
		PrefsUtils.putStringPref(app, app.getString(R.string.mpos_update) + merchant.code, new JSONObject()
				.put("升级列表", new JSONArray().put(new JSONObject().put("类型", "G2").put("MD5", "0123456789abcdef0123456789abcdef")))
				.put("currentSn", sn).toString());
		Files.write(Paths.get(CommonUtils.getExternalCacheDir(app), sn + ".txt"), "G2".getBytes());

		Intent intent = new Intent(app, MposConnectActivity.class).putExtra("reqType", 610)
				.putExtra("requestStr", new JSONObject().put("payMoney", "8.80").put("serviceType", "收款").toString());
		Robolectric.buildActivity(MposConnectActivity.class, intent).setup();
		assertEquals("", PrefsUtils.getStringPref(app, app.getString(R.string.mpos_update) + merchant.code, "x"));
	}
}
