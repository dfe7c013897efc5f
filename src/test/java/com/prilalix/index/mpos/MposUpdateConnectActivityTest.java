package com.prilalix.index.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;

import cn.net.dacaishen.R;

import backend.Session;
import backend.Store;
import backend.TestSession;
import devices.MposReader;
import devices.ReaderLink;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MposUpdateConnectActivityTest {

	static final String SN = "88012315";
	static final String MAC = "20:26:12:17:00:15";

	private static String updateList(Application app) throws Exception {
		return new JSONObject(TestSession.send(ParamBuilder.getMposUpdateCheckParam(app, SN, "HV1.0", "SV1.2", "")))
				.getJSONArray("升级列表").toString();
	}

	private Store.Account merchant;
	private JSONArray updates;

	/**
	 * Signs the merchant in with the reader bound as the default mPOS and the backend's update list
	 * kept as TransactionService keeps it, then opens the screen until it offers the update.
	 */
	private MposUpdateConnectActivity openWithUpdates(Application app, MposReader reader) throws Exception {
		merchant = Session.signIn(app);
		PrefsUtils.putStringPref(app, app.getString(R.string.device_response) + merchant.code,
				"{\"小精灵绑定列表\":[{\"设备类型\":\"mpos\",\"小精灵编号\":\"" + SN + "\",\"mac地址\":\"" + MAC + "\"}]}");
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + merchant.code, "mpos," + SN);
		updates = new JSONArray(updateList(app));
		PrefsUtils.putStringPref(app, app.getString(R.string.mpos_update) + merchant.code,
				new JSONObject().put("升级列表", updates).put("currentSn", SN).toString());
		ReaderLink.attach(reader, MAC);

		MposUpdateConnectActivity activity = Robolectric.buildActivity(MposUpdateConnectActivity.class).setup().get();
		Button button = (Button) activity.findViewById(R.id.btn_connect);
		Session.await(() -> button.getText().toString().startsWith("点击更新"));
		return activity;
	}

	@Test
	public void writesTheDownloadedFileAndParametersAndReportsTheResult() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The G2 file that TransactionService downloads.
		Files.copy(Paths.get("src/test/resources/backend/g2.txt"),
				Paths.get(CommonUtils.getExternalCacheDir(app), SN + ".txt"), StandardCopyOption.REPLACE_EXISTING);
		MposReader reader = new MposReader("MPOS-" + SN, SN, false);
		MposUpdateConnectActivity activity = openWithUpdates(app, reader);

		activity.findViewById(R.id.btn_connect).performClick();
		// The reader shows the success, and its confirm key closes the screen.
		Session.await(activity::isFinishing);
		assertTrue(reader.screen().contains("更新成功       请重启设备"));

		assertEquals(6, reader.g2Lines());
		byte[] aid = com.prilalix.adx.tools.ConvertTools.strToHexByte(updates.getJSONObject(0).getString("值"));
		assertArrayEquals(aid, reader.stored(1, aid.length));
		Session.await(() -> {
			try {
				return "[]".equals(updateList(app));
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(PrefsUtils.getStringPref(app, app.getString(R.string.mpos_update) + merchant.code, "x").isEmpty());
	}

	/** Tapping the button while it reads 更新中 closes the reader's connection, and the update ends. */
	@Test
	public void tappingTheButtonDuringTheUpdateEndsIt() throws Exception {
		MposUpdateConnectActivity activity = openWithUpdates(RuntimeEnvironment.getApplication(),
				new MposReader("MPOS-" + SN, SN, false));

		Button button = (Button) activity.findViewById(R.id.btn_connect);
		button.performClick();
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		button.performClick();
		Session.await(() -> !progress.isShowing());
		assertEquals(null, activity.btDevice);
	}
}
