package com.prilalix.userinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.net.dacaishen.R;

import com.prilalix.common.net.ParamBuilder;

import backend.Session;
import backend.Store;
import backend.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A 惠POS terminal is bound by the serial typed in; an empty serial is refused. */
@RunWith(RobolectricTestRunner.class)
public class BenefitPosBindingTest {

	@Test
	public void bindsTheSerialTypedIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Store.Account account = Session.signIn(app);
		BenefitPosBindingActivity activity = Robolectric.buildActivity(BenefitPosBindingActivity.class,
				new Intent(app, BenefitPosBindingActivity.class).putExtra("flag", "bingdingflag")
						.putExtra("userCode", account.code).putExtra("userTicket", account.ticket)).setup().get();

		activity.findViewById(R.id.btn_bpos_bind).performClick();
		assertEquals("请输入机具编号", message());

		((EditText) activity.findViewById(R.id.et_bpos_sn)).setText("HP00000000");
		activity.findViewById(R.id.btn_bpos_bind).performClick();
		Session.await(() -> "设备序列号不存在".equals(message()));

		((EditText) activity.findViewById(R.id.et_bpos_sn)).setText("HP20161208");
		activity.findViewById(R.id.btn_bpos_bind).performClick();
		Session.await(() -> message().startsWith("绑定成功"));
		String list = TestSession.send(ParamBuilder.getCheckBindingParam(app, account.code, account.ticket, "1"));
		assertTrue(list, list.contains("\"小精灵编号\":\"HP20161208\"") && list.contains("小财神pos"));
	}

	private static String message() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}
}
