package com.prilalix.userinfo.salesamount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The information the audit asks for: its fields, the licence's region and the region of use. */
@RunWith(RobolectricTestRunner.class)
public class WriteInformationActivityTest {

	private WriteInformationActivity open(String provinceCity, String... writeList) {
		Intent start = new Intent().putExtra("agentno", "M100001").putExtra("numberSequence", "0000001")
				.putStringArrayListExtra("writeList", new ArrayList<String>(Arrays.asList(writeList)))
				.putExtra("provinceCity", provinceCity);
		return Robolectric.buildActivity(WriteInformationActivity.class, start).setup().get();
	}

	private static void pick(WriteInformationActivity screen, int spinnerId, int position) {
		((Spinner) screen.findViewById(spinnerId)).setSelection(position, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String item(WriteInformationActivity screen, int spinnerId, int position) {
		return (String) ((Spinner) screen.findViewById(spinnerId)).getAdapter().getItem(position);
	}

	@Test
	public void filledFieldsAndLicenceRegionAreStoredForTheSubmission() {
		WriteInformationActivity screen = open(null, "经营名称", "营业执照_注册地址");
		LinearLayout fields = (LinearLayout) screen.findViewById(R.id.LinearLayout_write_fields);
		assertEquals(2, fields.getChildCount());
		((EditText) fields.getChildAt(0)).setText("小店");
		((EditText) fields.getChildAt(1)).setText("解放路1号");

		pick(screen, R.id.province_spinner3, 2);
		assertEquals("唐山市", item(screen, R.id.city_spinner3, 1));
		pick(screen, R.id.city_spinner3, 1);
		assertEquals("路南区", item(screen, R.id.county_spinner3, 0));
		pick(screen, R.id.county_spinner3, 1);
		screen.findViewById(R.id.Button_write_ok).performClick();

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("小店", PrefsUtils.getStringPref(screen, "M1000010000001strName", ""));
		assertEquals("解放路1号", PrefsUtils.getStringPref(screen, "M1000010000001strLincenseAddress", ""));
		assertEquals("河北省唐山市路北区", PrefsUtils.getStringPref(screen, "M1000010000001sProvince", "")
				+ PrefsUtils.getStringPref(screen, "M1000010000001sCity", "")
				+ PrefsUtils.getStringPref(screen, "M1000010000001sCounty", ""));
	}

	@Test
	public void emptyFieldIsRefusedAndTheRegionOfUseComesFromTheAuditsProvinces() {
		WriteInformationActivity screen = open("广东省,浙江省", "信用卡卡号");
		pick(screen, R.id.province_spinner, 1);
		assertEquals("宁波市", item(screen, R.id.city_spinner, 1));
		pick(screen, R.id.city_spinner, 1);

		screen.findViewById(R.id.Button_write_ok).performClick();
		assertEquals("请填写信用卡卡号", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		((EditText) ((LinearLayout) screen.findViewById(R.id.LinearLayout_write_fields)).getChildAt(0))
				.setText("6225880000000000");
		screen.findViewById(R.id.Button_write_ok).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("浙江省宁波市", PrefsUtils.getStringPref(screen, "M1000010000001province", "")
				+ PrefsUtils.getStringPref(screen, "M1000010000001city", ""));
	}
}
