package com.prilalix.xqd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.PaymentServers;
import backend.Session;
import cn.net.dacaishen.R;

import com.prilalix.common.cache.CacheManager;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.QDWebViewActivity;
import com.prilalix.common.webview.WebViewActivity;
import com.prilalix.index.messagecenter.MessageCenterActivity;
import com.prilalix.index.qrcpay.QRCMasterPayActivity;
import com.prilalix.index.swipe.InpuntAmountActivity;
import com.prilalix.model.FunctionItem;
import com.prilalix.userinfo.ui.BankCardManagement;
import com.prilalix.userinfo.ui.SettingActivity;
import com.prilalix.userinfo.ui.SettingNewerGuide;
import com.prilalix.widget.MyListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen after sign-in: what the stand-in holds for the merchant, and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	private IndexActivity home;

	@Before
	public void signIn() throws Exception {
		cn.net.dacaishen.Start.onWifi();
		Session.signIn(RuntimeEnvironment.getApplication());
		// The push service's client id reaches the app first.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		home = Robolectric.buildActivity(IndexActivity.class).setup().get();
	}

	@Test
	public void homeShowsTheAccountTheGridFromTheStandInAndUnreadMessages() throws Exception {
		GridView grid = (GridView) home.findViewById(R.id.id_gridview_up);
		ImageView bell = (ImageView) home.findViewById(R.id.id_notification);
		String balance = PaymentServers.store().account("M100001").balance.setScale(2).toPlainString();
		// The grid, the balance that the stand-in holds and the unread count each come in their own reply.
		Session.await(() -> grid.getAdapter() != null && "便民服务".equals(((FunctionItem) grid.getAdapter().getItem(0)).getName())
				&& balance.equals(((TextView) home.findViewById(R.id.tv_already_settled_amount)).getText().toString())
				&& shadowOf(bell.getDrawable()).getCreatedFromResId() == R.drawable.button_message_red_point);

		// 快递查询, the second entry, opens its web page.
		shadowOf(home).clearNextStartedActivities();
		grid.performItemClick(null, 1, 1);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(QDWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(5, opened.getIntExtra("webtype", 0));
	}

	/** Adverts kept from an earlier start that are not a list: the home screen still opens, and they are dropped. */
	@Test
	public void unreadableKeptAdvertsAreDroppedAndHomeStillOpens() throws Exception {
		String key = home.getString(R.string.advert_data) + "M100001";
		Session.await(() -> !"".equals(PrefsUtils.getStringPref(home, key, "")));
		String unreadable = "{\"广告列表\"";
		PrefsUtils.putStringPref(home, key, unreadable);
		IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertTrue(again.findViewById(R.id.id_viewpager).isShown());
		assertTrue(!unreadable.equals(PrefsUtils.getStringPref(home, key, "")));
	}

	@Test
	public void messageCentreListsLoadsMoreAndReadingLowersTheUnreadCount() throws Exception {
		MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		MyListView list = (MyListView) centre.findViewById(R.id.lv_fragment_record);
		// A page of ten and the footer, then the last two.
		Session.await(() -> list.getCount() == 11);
		list.onScroll(list, 0, 11, 11);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Session.await(() -> list.getCount() == 13);

		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(centre).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://m.example/notice/1.html", opened.getStringExtra("url"));
		Session.await(() -> backend.TestSession.send(com.prilalix.common.net.ParamBuilder.getUnreadCountParam("M100001",
				PrefsUtils.getStringPref(centre, centre.getString(R.string.user_ticket), ""))).contains("\"未读数量\":\"11\""));
	}

	/** The merchant's WeChat audit passed: the amount typed goes to the QR screen with its settlement and rate. */
	@Test
	public void weChatPaymentOpensTheAmountThenTheQrScreenWithTheSettlementAndRate() throws Exception {
		home.findViewById(R.id.tv_weichat_payment).performClick();
		// The first time, the guide: closing it opens the amount screen.
		Session.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		InpuntAmountActivity amount = Robolectric.buildActivity(InpuntAmountActivity.class,
				Session.awaitStarted(home, InpuntAmountActivity.class)).setup().get();
		amount.findViewById(R.id.btn_5).performClick();
		amount.findViewById(R.id.btn_submit).performClick();
		QRCMasterPayActivity qr = Robolectric.buildActivity(QRCMasterPayActivity.class,
				Session.awaitStarted(amount, QRCMasterPayActivity.class)).setup().get();
		assertEquals("结算方式：T+1到账，0.38%费率", ((TextView) qr.findViewById(R.id.tv_weichat_scan_prompt)).getText().toString());
	}

	/** A WeChat state request that can't reach the server closes its progress, so the screen can be used again. */
	@Test
	public void weChatStateRequestThatFailsClosesItsProgress() throws Exception {
		Session.withoutTheServer(() -> {
			home.findViewById(R.id.tv_weichat_payment).performClick();
			android.app.Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			Session.await(() -> home.findViewById(R.id.tv_weichat_payment).isEnabled());
			assertTrue(!progress.isShowing());
		});
	}

	/** WeChat payment tapped while offline stays open to a later tap. */
	@Test
	public void weChatPaymentTappedOfflineCanBeTappedAgain() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		home.findViewById(R.id.tv_weichat_payment).performClick();
		assertTrue(home.findViewById(R.id.tv_weichat_payment).isEnabled());
	}

	/** The user centre, with the newcomer row while the merchant's newcomer tasks are open. */
	@Test
	public void userCentreShowsTheMerchantAndOpensItsEntries() throws Exception {
		PrefsUtils.putStringPref(home, home.getString(R.string.user_name), "测试商户");
		Session.await(() -> "是".equals(PrefsUtils.getStringPref(home, home.getString(R.string.user_code) + "newer_task", "")));
		home.findViewById(R.id.userinfo_text).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("测试商户", ((TextView) home.findViewById(R.id.tv_userinfo_username)).getText().toString());
		assertEquals("138****0001", ((TextView) home.findViewById(R.id.tv_userinfo_userphone_number)).getText().toString());
		assertTrue(home.findViewById(R.id.rl_listitem_newer_task).isShown());
		home.findViewById(R.id.rl_listitem_newer_task).performClick();
		assertEquals(SettingNewerGuide.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.rl_listitem_bank_cards).performClick();
		assertEquals(BankCardManagement.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.rl_listitem_settings).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushedLinkRegistersTheClientAndOpensTheMessage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		com.igexin.sdk.PushManager.getInstance().push(app, "{\"cmd\":\"LINK\",\"body\":\"http://m.example/notice/1.html\"}");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(QDWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://m.example/notice/1.html", opened.getStringExtra("params"));
		// The client id that the push service gave at start is registered for the merchant.
		String clientId = PrefsUtils.getStringPref(app, "client_id", "");
		Session.await(() -> clientId.equals(PrefsUtils.getStringPref(app, "M100001client_id", "")));
	}

	@Test
	public void cacheSyncRefetchesOnlyWhatTheStandInHasANewerVersionOf() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The home screen's own sync, begun as it opened, first ends.
		Session.await(() -> PrefsUtils.getIntPref(app, "water_version", 0) == 2
				&& PrefsUtils.getIntPref(app, "electricity_version", 0) == 1 && PrefsUtils.getIntPref(app, "gas_version", 0) == 1);
		PrefsUtils.putIntPref(app, "water_version", 1);
		PrefsUtils.putIntPref(app, "electricity_version", 1);
		PrefsUtils.putStringPref(app, "electricity", "{\"kept\":1}");
		new CacheManager(app).checkCacheVersions();
		Session.await(() -> PrefsUtils.getIntPref(app, "water_version", 0) == 2);
		assertTrue(PrefsUtils.getStringPref(app, "water", "").contains("南京水务集团"));
		assertEquals("{\"kept\":1}", PrefsUtils.getStringPref(app, "electricity", ""));
	}
}
