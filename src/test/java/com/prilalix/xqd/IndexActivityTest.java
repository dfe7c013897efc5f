package com.prilalix.xqd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Session;
import cn.net.dacaishen.R;

import com.prilalix.common.webview.QDWebViewActivity;
import com.prilalix.model.FunctionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen after sign-in: what the stand-in holds for the merchant, and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	private IndexActivity home;

	@Before
	public void signIn() throws Exception {
		cn.net.dacaishen.Start.onWifi();
		Session.signIn(RuntimeEnvironment.getApplication());
		home = Robolectric.buildActivity(IndexActivity.class).setup().get();
	}

	@Test
	public void homeShowsTheAccountTheGridFromTheStandInAndUnreadMessages() throws Exception {
		GridView grid = (GridView) home.findViewById(R.id.id_gridview_up);
		Session.await(() -> grid.getAdapter() != null && "便民服务".equals(((FunctionItem) grid.getAdapter().getItem(0)).getName()));
		assertEquals("1000.00", ((TextView) home.findViewById(R.id.tv_already_settled_amount)).getText().toString());
		ImageView bell = (ImageView) home.findViewById(R.id.id_notification);
		assertEquals(R.drawable.button_message_red_point, shadowOf(bell.getDrawable()).getCreatedFromResId());

		// 快递查询, the second entry, opens its web page.
		shadowOf(home).clearNextStartedActivities();
		grid.performItemClick(null, 1, 1);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(QDWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(5, opened.getIntExtra("webtype", 0));
	}
}
