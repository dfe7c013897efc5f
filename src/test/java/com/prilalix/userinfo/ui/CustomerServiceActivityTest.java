package com.prilalix.userinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.prilalix.common.util.PrefsUtils;

import backend.PaymentServers;
import cn.net.dacaishen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The customer-service screen's online entry: the token from the support server, then the chat. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServers() throws Exception {
		PaymentServers.start();
	}

	@Test
	public void onlineServiceOpensTheServiceChat() throws Exception {
		CustomerServiceActivity screen = openAs("M100001");

		Intent open = null;
		for (int i = 0; i < 500 && open == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			open = shadowOf(screen).getNextStartedActivity();
		}

		assertEquals("rong://cn.net.dacaishen/conversation/customer_service?targetId=KEFU-DCS&title=在线客服",
				Uri.decode(open.getDataString()));
		assertEquals("dcs-M100001", PrefsUtils.getStringPref(app, "token", ""));
	}

	@Test
	public void refusedTokenShowsItsMessage() throws Exception {
		openAs("M999999");

		// The progress dialog first, then the refusal.
		String shown = "";
		for (int i = 0; i < 500 && (shown.isEmpty() || shown.equals("加载中")); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			shown = dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
		}

		assertEquals("商户不存在，无法使用在线客服", shown);
		assertEquals("", PrefsUtils.getStringPref(app, "token", ""));
	}

	private CustomerServiceActivity openAs(String userCode) {
		PrefsUtils.putStringPref(app, app.getString(R.string.user_code), userCode);
		CustomerServiceActivity screen = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
		screen.findViewById(R.id.rl_setting_customer_service_online).performClick();
		return screen;
	}
}
