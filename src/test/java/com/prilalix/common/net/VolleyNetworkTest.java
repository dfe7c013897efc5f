package com.prilalix.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.prilalix.common.util.Constants;

import backend.PaymentServers;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A request built by ParamBuilder goes through VolleyNetwork to the backend stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class VolleyNetworkTest {

	private final Object[] reply = new Object[1];
	private final VolleyError[] error = new VolleyError[1];

	@BeforeClass
	public static void startServers() throws Exception {
		PaymentServers.start();
	}

	@Test
	public void loginReplyReachesTheListener() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		send(Constants.apiUrl, ParamBuilder.getLoginParam(context, "13800000001", "test1234"));

		assertNull(error[0]);
		JSONObject json = new JSONObject((String) reply[0]);
		assertEquals("1", json.getString("结果"));
		assertEquals("M100001", json.getString("商户编号"));
		assertEquals("123X", json.getString("商户身份证号后四位"));
	}

	@Test
	public void refusedRequestReachesTheErrorListener() throws Exception {
		send(Constants.apiUrl, "");

		assertNull(reply[0]);
		assertNotNull(error[0]);
		assertEquals(400, error[0].networkResponse.statusCode);
	}

	private void send(String url, String request) throws InterruptedException {
		VolleyNetwork network = VolleyNetwork.getInstance(RuntimeEnvironment.getApplication(), "test");
		network.setBaseUrl(url);
		network.sendRequest(request, response -> reply[0] = response, volleyError -> error[0] = volleyError);
		for (int i = 0; i < 500 && reply[0] == null && error[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
