package com.prilalix.userinfo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.prilalix.common.location.LocationHelper;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.ui.ContactCustomerActivity;

import java.util.List;

import backend.PaymentServers;
import cn.net.dacaishen.R;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat from the user centre's customer-service entry, against the support server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceManagerTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void chatTextAndLocation() throws Exception {
		PaymentServers.start();
		// The position that the location service gives, located as the app starts.
		LocationClient.setPosition(new BDLocation(BDLocation.TypeGpsLocation, 31.23, 121.47, 15f, "上海市", "上海市",
				"黄浦区", "上海市黄浦区人民大道200号"));
		LocationHelper.getInstance().startLocation(app);
		PrefsUtils.putStringPref(app, app.getString(R.string.user_code), "M100001");
		PrefsUtils.putStringPref(app, app.getString(R.string.user_name), "测试商户");
		Activity userCentre = Robolectric.buildActivity(ContactCustomerActivity.class).setup().get();

		// As UserInfoFragment's customer-service entry does.
		CustomerServiceManager.getInstance(userCentre).startChat("meiqia");
		Intent open = next(userCentre);

		assertEquals(ConversationActivity.class.getName(),
				app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		assertEquals("dcs-M100001", PrefsUtils.getStringPref(app, "M100001token", ""));
		Activity conversation = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
		RongIM.getInstance().sendMessage(TextMessage.obtain("你好，请问怎么提现？"));

		// A location picked on the map screen.
		RongIM.getInstance().startLocation(conversation);
		Activity map = Robolectric.buildActivity(BaiduLocationActivity.class, next(conversation)).setup().get();
		map.findViewById(R.id.btn_ok).performClick();

		List<Message> messages = RongIM.getInstance().getMessages(Conversation.ConversationType.APP_PUBLIC_SERVICE,
				"YOUR_PUBLIC_SERVICE_ID");
		assertEquals(2, messages.size());
		assertEquals("dcs-M100001", messages.get(0).getSenderUserId());
		assertEquals("你好，请问怎么提现？", ((TextMessage) messages.get(0).getContent()).getContent());
		LocationMessage location = (LocationMessage) messages.get(1).getContent();
		assertEquals(31.23, location.getLat(), 1e-9);
		assertEquals(121.47, location.getLng(), 1e-9);
		assertEquals("上海市黄浦区人民大道200号", location.getPoi());
		assertTrue(map.isFinishing());

		// The service's own name and portrait, from the app's user info provider.
		assertEquals("客服", RongIM.getInstance().getUserInfo("YOUR_PUBLIC_SERVICE_ID").getUserId());
	}

	private static Intent next(Activity activity) throws InterruptedException {
		Intent intent = null;
		for (int i = 0; i < 500 && intent == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				Thread.sleep(20);
			}
		}
		return intent;
	}
}
