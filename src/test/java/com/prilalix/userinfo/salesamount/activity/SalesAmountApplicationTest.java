package com.prilalix.userinfo.salesamount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.UserInfoFragment;
import com.prilalix.xqd.common.photoupload.activity.PhotoActivityV2;
import com.prilalix.xqd.common.photoupload.dao.DaoProvider;

import backend.PaymentServers;
import backend.Session;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** From the user centre to the result screen: the amount picked, photos, fields and video sent to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SalesAmountApplicationTest {

	private String code;

	@Before
	public void signIn() throws Exception {
		code = Session.signIn(RuntimeEnvironment.getApplication()).code;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Session.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The user centre's sales-amount entry, which asks the stand-in for the amount and its state. */
	private static SalesAmountActivity fromTheUserCentre() throws InterruptedException {
		UserInfoFragment centre = new UserInfoFragment();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		centre.getView().findViewById(R.id.rl_listitem_quota).performClick();
		return next(host, SalesAmountActivity.class);
	}

	private static Intent forResult(Activity from) {
		shadowOf(from).getNextStartedActivity();
		return shadowOf(from).getNextStartedActivityForResult().intent;
	}

	/** The photo task screen opened for its result: the task made on the stand-in, its photos taken as uploaded. */
	private static void photos(Activity from) throws Exception {
		Intent open = forResult(from);
		cn.net.dacaishen.Start.onWifi();
		PhotoActivityV2 task = Robolectric.buildActivity(PhotoActivityV2.class, open).setup().get();
		String key = open.getStringExtra("agentno") + open.getStringExtra("numberSequence") + "group_gid";
		Session.await(() -> !PrefsUtils.getStringPref(task, key, "").isEmpty());
		String gid = PrefsUtils.getStringPref(task, key, "");
		String photo = File.createTempFile("photo", ".jpg").getPath();
		DaoProvider.getInstance(task).getImgInfoDao().insertImgInfo("", 0, photo, photo, photo, gid, "营业执照",
				"sign-" + gid, 10, "jpg");
		DaoProvider.getInstance(task).getImgInfoDao().updateUploadStatus("sign-" + gid, 2);
		PrefsUtils.putBooleanPref(task, gid + "complete", true);
		shadowOf(from).receiveResult(open, Activity.RESULT_OK, new Intent());
	}

	/** The photos taken and the fields written on the submission screen, then sent. */
	private static void submit(SubmitDataActivity submit, String... values) throws Exception {
		submit.findViewById(R.id.RelativeLayout_photo).performClick();
		photos(submit);
		submit.findViewById(R.id.RelativeLayout_data).performClick();
		Intent write = forResult(submit);
		WriteInformationActivity information = Robolectric.buildActivity(WriteInformationActivity.class, write).setup().get();
		LinearLayout fields = (LinearLayout) information.findViewById(R.id.LinearLayout_write_fields);
		assertEquals(values.length, fields.getChildCount());
		for (int i = 0; i < values.length; i++) {
			((EditText) fields.getChildAt(i)).setText(values[i]);
		}
		information.findViewById(R.id.Button_write_ok).performClick();
		shadowOf(submit).receiveResult(write, shadowOf(information).getResultCode(), null);
		submit.findViewById(R.id.Button_data).performClick();
	}

	private static void refresh(CheckResultDoingActivity doing) {
		assertEquals("审核中，请稍候", ((TextView) doing.findViewById(R.id.TextView_status)).getText().toString());
		doing.findViewById(R.id.Button_nav_right).performClick();
	}

	@Test
	public void applicationIsAuditedTwiceAndTheResultShown() throws Exception {
		SalesAmountActivity amount = fromTheUserCentre();
		assertEquals("提升额度", ((Button) amount.findViewById(R.id.Button_Amount)).getText().toString());

		amount.findViewById(R.id.Button_Amount).performClick();
		SelectTerminalActivity terminals = next(amount, SelectTerminalActivity.class);
		terminals.findViewById(R.id.btn_terminal).performClick();
		assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
		((CheckBox) terminals.findViewById(R.id.cb_elf)).setChecked(true);
		terminals.findViewById(R.id.btn_terminal).performClick();
		SelectLicenseActivity licence = next(terminals, SelectLicenseActivity.class);
		licence.findViewById(R.id.RelativeLayout_business_license_yes).performClick();
		SelectAmountActivity amounts = next(licence, SelectAmountActivity.class);
		ListView list = (ListView) amounts.findViewById(R.id.ListView_select_amount);
		Session.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(1);
		SubmitDataActivity submit = next(amounts, SubmitDataActivity.class);

		submit.findViewById(R.id.Button_data).performClick();
		assertEquals("请拍摄所需照片并确认", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		submit(submit, "小店", "91110000000000001X", "解放路1号", "6225880000000000");
		CheckResultDoingActivity doing = next(submit, CheckResultDoingActivity.class);
		assertEquals("解放路1号", PaymentServers.store().salesAmounts.get(code).fields.get("营业执照_注册地址"));
		refresh(doing);
		CheckResultOKActivity failed = next(doing, CheckResultOKActivity.class);
		assertEquals("您的资料未通过审核", ((TextView) failed.findViewById(R.id.TextView_status)).getText().toString());

		failed.findViewById(R.id.Button_again).performClick();
		SecondAuditActivity second = next(failed, SecondAuditActivity.class);
		second.findViewById(R.id.btn_second_audit).performClick();
		assertEquals("请拍摄照片", ShadowToast.getTextOfLatestToast());
		second.findViewById(R.id.RelativeLayout_IdCard).performClick();
		photos(second);
		second.findViewById(R.id.RelativeLayout_video).performClick();
		Intent ready = forResult(second);
		ReadyVieoActivity video = Robolectric.buildActivity(ReadyVieoActivity.class, ready).setup().get();
		video.findViewById(R.id.Button_ready).performClick();
		Intent record = forResult(video);
		File file = File.createTempFile("video", ".mp4");
		Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		shadowOf(video).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("uploadPath", file.getPath()));
		Session.await(video::isFinishing);
		shadowOf(second).receiveResult(ready, Activity.RESULT_OK, shadowOf(video).getResultIntent());
		second.findViewById(R.id.btn_second_audit).performClick();

		doing = next(second, CheckResultDoingActivity.class);
		refresh(doing);
		CheckResultOKActivity passed = next(doing, CheckResultOKActivity.class);
		assertEquals("资料审核通过", ((TextView) passed.findViewById(R.id.TextView_status)).getText().toString());
		assertEquals("借记卡：200000元", ((TextView) passed.findViewById(R.id.TextView_elf_day_debitCard)).getText().toString());
		assertTrue(passed.findViewById(R.id.Button_ok).getVisibility() == View.VISIBLE);
	}

	@Test
	public void retryOfAFailedSelectableApplicationOpensTheResourceChoice() throws Exception {
		String failed = new JSONObject().put("状态", "审核失败").put("结果描述", "成功").put("匹配程度", "全部")
				.put("失败类型", "拍照片").put("失败原因", "照片不清晰").put("是否可选择", "是").put("选择额度标识", "L1").toString();
		CheckResultOKActivity result = Robolectric.buildActivity(CheckResultOKActivity.class,
				new Intent().putExtra("agentno", code).putExtra("resultJson", failed)).setup().get();
		result.findViewById(R.id.Button_again).performClick();
		SelectResourcesActivity resources = next(result, SelectResourcesActivity.class);
		assertEquals(0, ((LinearLayout) resources.findViewById(R.id.LinearLayout_radioGroup)).getChildCount());
	}

	@Test
	public void withoutALicenceThePlaceAndResourcesArePickedAndTheAuditPassesWithoutVideo() throws Exception {
		Intent start = new Intent().putExtra("agentno", code).putExtra("userticket",
				PrefsUtils.getStringPref(RuntimeEnvironment.getApplication(), "user_ticket", ""));
		SelectLicenseActivity licence = Robolectric.buildActivity(SelectLicenseActivity.class,
				new Intent(start).putExtra("selectTerminals", "小精灵")).setup().get();
		licence.findViewById(R.id.RelativeLayout_business_license_no).performClick();
		SelectPlaceActivity place = next(licence, SelectPlaceActivity.class);
		place.findViewById(R.id.RelativeLayout_business_place_yes).performClick();
		SelectAmountActivity amounts = next(place, SelectAmountActivity.class);
		ListView list = (ListView) amounts.findViewById(R.id.ListView_select_amount);
		Session.await(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		SelectResourcesActivity resources = next(amounts, SelectResourcesActivity.class);

		resources.findViewById(R.id.Button_resources).performClick();
		assertEquals("请选择拍照资料", ShadowToast.getTextOfLatestToast());
		RadioGroup choice = (RadioGroup) resources.findViewById(R.id.RadioGroup_resource);
		((RadioButton) choice.getChildAt(2)).setChecked(true);
		resources.findViewById(R.id.Button_resources).performClick();
		SubmitDataActivity submit = next(resources, SubmitDataActivity.class);
		assertEquals("101", submit.getIntent().getStringExtra("numberSequence"));
		submit(submit, "小店", "解放路1号");

		CheckResultDoingActivity doing = next(submit, CheckResultDoingActivity.class);
		refresh(doing);
		CheckResultOKActivity passed = next(doing, CheckResultOKActivity.class);
		assertEquals("资料审核通过", ((TextView) passed.findViewById(R.id.TextView_status)).getText().toString());
		assertEquals(View.VISIBLE, passed.findViewById(R.id.btn_continue).getVisibility());

		SalesAmountActivity amount = fromTheUserCentre();
		amount.findViewById(R.id.Button_Amount).performClick();
		CheckResultOKActivity state = next(amount, CheckResultOKActivity.class);
		assertEquals("资料审核通过", ((TextView) state.findViewById(R.id.TextView_status)).getText().toString());
	}
}
