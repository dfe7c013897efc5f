package com.prilalix.userinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;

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
import org.robolectric.shadows.ShadowDialog;

/** The MIS Pro reader on the jack reports its serial, which is bound with the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAudioJack.class)
public class MISProBindingTest {

	@Test
	public void bindsTheReaderOnTheJack() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Store.Account account = Session.signIn(app);
		ShadowAudioJack.connect();
		ActivityController<MISProBingdingActivity> controller = Robolectric.buildActivity(MISProBingdingActivity.class)
				.setup();
		MISProBingdingActivity activity = controller.get();
		AudioJackReader.plugIn(app);
		TextView message = (TextView) activity.findViewById(R.id.tv_swipe_msg);
		Readers.await(() -> "绑定成功".equals(message.getText().toString()));

		String serial = AudioJackReader.READER.serial;
		assertEquals(serial, ((TextView) activity.findViewById(R.id.tv_mis_id)).getText().toString());
		assertEquals("刷卡器Pro," + serial, PrefsUtils.getStringPref(app,
				app.getString(R.string.bind_deivce_default) + account.code, ""));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(org.robolectric.Shadows.shadowOf(dialog).getMessage().toString().startsWith("设备编号:" + serial));
		controller.pause().stop().destroy();
	}
}
