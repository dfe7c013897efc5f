/*
 * Collects a city, a utility company, a bill number and, for some companies, one extra value, then
 * sends a bill-verification request. loadData parses and sorts the city list from the intent. The
 * city and company dialogs set cityIndex and companyIndex, and each change rebuilds the optional
 * panel from the company's filed1 value. The next button validates the form and posts the request.
 * When exactly one bill comes back, the order preview is opened for a result, and any
 * non-cancelled result is passed back to the caller.
 */
package com.prilalix.index.bmfw;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicPayActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

	private Dialog cityDialog;
	private Dialog companyDialog;
	private Button selectCityButton;
	private Button selectCompanyButton;

	private JSONArray cityList;
	/**
	 * -1 means no city chosen yet; validateInput blocks submission until a pick in the city dialog
	 * sets it.
	 */
	private int cityIndex = -1; // 选中水电燃气城市列表中的哪一个城市
	/**
	 * Defaults to 0 and is reset to 0 on each city pick, so a city's first company counts as
	 * chosen.
	 */
	private int companyIndex; // 选中水电燃气公司列表中的哪一个公司

	/**
	 * Mirrors the chosen company's filed1 and is "none" until a company is chosen. It decides
	 * which extra value validateInput checks and sendQueryRequest sends.
	 */
	private String filed1Type = "none";

	private Button detailButton;
	private String btnText;
	private int payType;

	private String userId;
	private String userTicketValue;
	private String userName;

	private String payTypes;
	private String listSn;

	/**
	 * Masking with 0xFF turns a signed byte into the range 0..255. For example, byte -80 becomes
	 * 176 and appends "b0" rather than the sign-extended "ffffffb0".
	 */
	public static String encodeToHex(String str, String charset) {
		byte[] bytes = null;
		StringBuffer sb = new StringBuffer();
		try {
			bytes = str.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < bytes.length; i++) {
			sb.append(Integer.toHexString(bytes[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Orders the cities in place by the hex of the GB2312 bytes of each name's first character,
	 * compared as strings. For each i, element i is swapped with every earlier element whose key
	 * is greater, which leaves the array ascending. Both keys are recomputed on each comparison.
	 * Every cityname must be non-empty, since charAt(0) is read.
	 */
	private JSONArray sortCitiesByInitial(JSONArray cities) throws JSONException {
		for (int i = 1; i < cities.length(); i++) {
			for (int j = 0; j < i; j++) {
				String c1 = new String(new char[] { cities.getJSONObject(i).getString("cityname").charAt(0) });
				String encodeToHex = encodeToHex(c1, "gb2312");
				String format = encodeToHex;

				String c2 = new String(new char[] { cities.getJSONObject(j).getString("cityname").charAt(0) });
				String encodeToHex2 = encodeToHex(c2, "gb2312");
				String format2 = encodeToHex2;

				if (format.compareTo(format2) < 0) {
					JSONObject temp = cities.getJSONObject(i);
					cities.put(i, cities.getJSONObject(j));
					cities.put(j, temp);
				}
			}
		}
		return cities;
	}

	// Called by the response listener once the bill query returns
	void handleBillResult(JSONObject jobj) {

		try {
			JSONArray jsonArr = jobj.getJSONArray("缴费账单列表");
			// Only a single-bill response opens the preview; zero or several bills show an error
			// message instead.
			if (jsonArr.length() == 1) {
				// The preview's result comes back through onActivityResult.
				startActivityForResult(buildPreviewIntent(jobj.toString()), 0);
			} else {
				showMessage("数据有误");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds, but does not show, the company picker for the city at the given index; its taps
	 * arrive in onClick(DialogInterface, int).
	 */
	private void showCompanyDialog(int city) {
		try {
			JSONArray companys = cityList.getJSONObject(city).getJSONArray("companys");
			String[] companyNameList = new String[companys.length()];
			for (int i = 0; i < companys.length(); i++) {
				JSONObject company = companys.getJSONObject(i);
				companyNameList[i] = company.getString("companyname");
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.public_pay_txt_select_company));
			builder.setItems(companyNameList, this);
			companyDialog = builder.create();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens PayDetailActivity with the given title. The package name is taken from the top
	 * activity of the first task that getRunningTasks(1) returns.
	 */
	private void openDetail(String title) {
		Intent intent = new Intent();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// get the info from the currently running task
		List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		String packageName = taskInfo.get(0).topActivity.getPackageName();
		intent.setComponent(new ComponentName(packageName, PayDetailActivity.class.getName()));
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/**
	 * Row 0 holds the option keys sent to the server and row 1 the labels shown in the dialog.
	 * optionIndex indexes both and is -1 until an option is picked.
	 */
	String[][] optionValues = new String[2][];
	private int optionIndex = -1;
	private Dialog optionsDialog;

	/**
	 * Parses options in "key=value&key=value" form; for example, "a=X&b=Y" gives keys {a, b} and
	 * labels {X, Y}. Each entry needs "=" followed by text, or reading split2[1] throws.
	 */
	private void showOptionDialog(String options, String title) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);

		String[] split = options.split("&");

		optionValues[0] = new String[split.length];
		optionValues[1] = new String[split.length];

		for (int i = 0; i < split.length; i++) {
			String keyValue = split[i];
			String[] split2 = keyValue.split("=");
			optionValues[0][i] = split2[0];
			optionValues[1][i] = split2[1];
		}

		builder.setItems(optionValues[1], this);
		optionsDialog = builder.create();
	}

	/**
	 * The user and payment fields travel as PublicPayIntent extras, and the city and company names
	 * are read at the current indices. allOrther carries the whole verification response as JSON
	 * text.
	 */
	private Intent buildPreviewIntent(String allOrther) {
		EditText numberEditView;
		Intent intent = new PublicPayIntent(userId, userTicketValue, payType, userName, payTypes, listSn);
		try {
			numberEditView = (EditText) findViewById(R.id.input_number);
			String number = numberEditView.getText().toString();
			intent.setComponent(new ComponentName(getPackageName(), PublicPayOrderPreviewActivity.class.getName()));
			intent.putExtra("cityName", cityList.getJSONObject(cityIndex).getString("cityname"));
			intent.putExtra("companyName",
					cityList.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(companyIndex)
							.getString("companyname"));
			intent.putExtra("allOrther", allOrther);
			intent.putExtra("orderIndex", 0);
			intent.putExtra("inputNumber", number);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return intent;
	}

	private Button optionButton;
	private RelativeLayout.LayoutParams optionLayoutParams;

	private EditText inputText;
	private RelativeLayout.LayoutParams inputLayoutParams;

	/**
	 * Creates the optional widgets once, both placed below the bill number field;
	 * refreshOptionalPanel attaches one of them. onClick(View) tests the button id 111111 to open
	 * the option dialog, and the id 222222 anchors the remark placed under the text field.
	 */
	private void createOptionViews() {
		optionButton = new Button(this);
		optionButton.setBackgroundResource(R.drawable.xqd_button_select_style);
		optionButton.setOnClickListener(this);
		optionButton.setId(111111);
		optionButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		optionLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		optionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		optionLayoutParams.addRule(RelativeLayout.BELOW, R.id.input_number);

		inputText = new EditText(this);
		inputText.setId(222222);
		inputLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		inputLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		inputLayoutParams.addRule(RelativeLayout.BELOW, R.id.input_number);
	}

	private void submitIfValid() {
		boolean isValid = validateInput();

		if (isValid) {
			sendQueryRequest();
		}
	}

	private static final String[] fieldNames = { "结果", "结果描述", "类型", "水电燃气标识返回", "请求查询标识", "是否允许用户输入金额", "xml_txn_date", "xml_txn_time",
			"xml_txn_seq", "xml_bill_key", "xml_company_id", "xml_recordsnum", "缴费账单列表" };

	/**
	 * Sends the form after validateInput has passed it, with a 30000 ms (30 s) timeout. Replies go
	 * to PublicPayResponseListener and failures to PublicPayErrorListener, both given this
	 * activity. The progress dialog opened here is not closed in this method.
	 */
	private void sendQueryRequest() {

		DialogUtils.showProgress(this, "加载中");
		try {

			// Sent as typed; validateInput only checks that the trimmed text is non-empty.
			String number = ((EditText) findViewById(R.id.input_number)).getText().toString();
			String optionValue = "none";
			// For "select" the chosen option's key is sent rather than its label; for "text" the
			// typed text is sent; otherwise "none".
			if (filed1Type.equals("select")) {
				optionValue = optionValues[0][optionIndex];
			} else if (filed1Type.equals("text")) {
				optionValue = inputText.getText().toString();
			}
			JSONObject city = cityList.getJSONObject(cityIndex);
			JSONArray companys = city.getJSONArray("companys");
			JSONObject company = companys.getJSONObject(companyIndex);
			String gid = company.getString("gid");

			JSONObject jobj = new JSONObject();
			jobj.put("schema", "personal");
			jobj.put("type", "水电燃气_验证缴费单编号");
			jobj.put("@商户编号", userId);
			jobj.put("@商户访问凭证", userTicketValue);
			jobj.put("@水电燃气标识", gid);
			jobj.put("@缴费单编号", number);
			jobj.put("@filed1", filed1Type);
			jobj.put("@filed1desc", optionValue);

			for (int i = 0; i < fieldNames.length; i++) {
				if (i == fieldNames.length - 1) {
					jobj.put("@@" + fieldNames[i], "@@1");
				} else {
					jobj.put("@" + fieldNames[i], "?");
				}
			}

			PublicPayErrorListener errorListener = new PublicPayErrorListener(this);
			PublicPayResponseListener responseListener = new PublicPayResponseListener(this);

			VolleyNetwork nw = VolleyNetwork.getInstance(this, getClass().getName());
			// the access ticket is masked before the request is logged
			JSONObject logObject = new JSONObject(jobj.toString());
			logObject.put("@商户访问凭证", "***");
			CommonUtils.logMessage("req：" + logObject.toString());
			nw.setBaseUrl(Constants.apiUrl);
			nw.setTimeoutMs(30000);
			nw.sendRequest(jobj.toString(), responseListener, errorListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks in order and stops at the first failure, showing its message. A city must be chosen
	 * and the trimmed bill number must be non-empty. When filed1Type is not "none", an option must
	 * be picked or the extra text entered. The company needs no check because companyIndex
	 * defaults to 0.
	 */
	private boolean validateInput() {
		if (cityIndex == -1) {
			showMessage(getResources().getString(R.string.public_pay_txt_select_city));
			return false;
		}

		EditText numberEditView = (EditText) findViewById(R.id.input_number);
		String number = numberEditView.getText().toString().trim();
		if (number.length() == 0) {
			showMessage("请输入缴费单号");
			return false;
		}

		if (!filed1Type.equals("none")) {
			if (filed1Type.equals("select")) {
				if (optionIndex == -1) {
					// The button still shows the company's tip while nothing is picked, so the tip
					// becomes the message.
					showMessage(optionButton.getText().toString());
					return false;
				}
			} else {
				String value = inputText.getText().toString().trim();
				if (value.length() == 0) {
					showMessage(inputText.getHint().toString());
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Needs cityList parsed by loadData; a name that fails to read stays null in the list.
	 */
	private void showCityDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.public_pay_txt_select_city));

		String[] cityNameList = new String[cityList.length()];
		for (int i = 0; i < cityList.length(); i++) {
			try {
				cityNameList[i] = cityList.getJSONObject(i).getString("cityname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		builder.setItems(cityNameList, this);
		cityDialog = builder.create();
	}

	/**
	 * The panel's child at index 0 is kept. Index 1 is removed once, and a second time when a
	 * third child exists. This clears either the option button, or the text field together with
	 * its remark.
	 */
	private void refreshOptionalPanel() {
		RelativeLayout optionalPanel = (RelativeLayout) findViewById(R.id.optional_panel);

		int childCount = optionalPanel.getChildCount();
		if (childCount >= 2) {
			optionalPanel.removeViewAt(1);
			if (childCount > 2) {
				optionalPanel.removeViewAt(1);
			}
		}

		try {
			String filed1Type = cityList.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(companyIndex)
					.getString("filed1");
			// Stored before the branches, so validation and the request follow the newly chosen
			// company.
			this.filed1Type = filed1Type;
			if ("select".equals(filed1Type)) {
				optionalPanel.addView(optionButton, optionLayoutParams);
				String tip = cityList.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(companyIndex)
						.getString("tip");
				optionButton.setText(tip);

				String desc = cityList.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(companyIndex)
						.getString("filed1desc");
				showOptionDialog(desc, tip);

				// A new company's options void any earlier pick, so validation asks again.
				optionIndex = -1;
			} else if ("text".equals(filed1Type)) {
				optionalPanel.addView(inputText, inputLayoutParams);
				String tip = cityList.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(companyIndex)
						.getString("tip");
				inputText.setHint(tip);

				RelativeLayout.LayoutParams lyParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				lyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lyParams.addRule(RelativeLayout.BELOW, inputText.getId());

				TextView textView = new TextView(this);
				textView.setTextColor(getResources().getColor(R.color.red));
				String remark = cityList.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(companyIndex)
						.getString("remark");
				textView.setText(remark);

				optionalPanel.addView(textView, lyParams);

			} else if ("none".equals(filed1Type)) {

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		optionalPanel.setVisibility(RelativeLayout.VISIBLE);
	}

	@Override
	public void initViews() {
		payType = getIntent().getIntExtra("pay_type", 1);
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle(CommonUtils.getFeeName(payType));
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));

		detailButton = (Button) findViewById(R.id.btn_function_detail);
		detailButton.setOnClickListener(this);

		findViewById(R.id.btn_next).setOnClickListener(this);

		selectCityButton = (Button) findViewById(R.id.btn_select_city);
		selectCityButton.setOnClickListener(this);

		selectCompanyButton = (Button) findViewById(R.id.btn_select_company);
		selectCompanyButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Uses detailButton, which initViews assigns, so initViews must run first.
		detailButton.setText(btnText);
		showCityDialog();
		createOptionViews();
	}

	@Override
	public void loadData() {
		Intent intent = getIntent();
		// Both extras must be present for any field to be read; ConvenienceActivity sets both.
		if (intent.hasExtra("citys") && intent.hasExtra("btnText")) {
			userId = intent.getStringExtra("user_id");
			userTicketValue = intent.getStringExtra("user_ticket");
			userName = intent.getStringExtra("user_name");

			payTypes = intent.getStringExtra("payTypes");
			listSn = intent.getStringExtra("listSn");

			payType = intent.getIntExtra("pay_type", 1);
			btnText = intent.getStringExtra("btnText");
			String citys = intent.getStringExtra("citys");
			try {
				JSONArray jsonArray = new JSONArray(citys);

				cityList = sortCitiesByInitial(jsonArray);
				CommonUtils.logMessage("cityList:" + cityList.length());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled preview leaves this form open for another try. Any other result is handed to
		// the caller and this screen closes.
		switch (resultCode) {
		case RESULT_CANCELED:
			break;
		default:
			setResult(resultCode, data);
			finish();
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dialogs are told apart by identity, so each must be the instance stored in its field.
		if (dialog.equals(cityDialog)) {
			try {
				selectCityButton.setText(cityList.getJSONObject(which).getString("cityname"));

				JSONArray companys = cityList.getJSONObject(which).getJSONArray("companys");
				selectCompanyButton.setText(companys.getJSONObject(0).getString("companyname"));
				// Picking a city selects its first company, and the index is reset so it stays
				// valid for the new city's list.
				companyIndex = 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showCompanyDialog(which);
			// Must be set before refreshOptionalPanel, which reads it.
			cityIndex = which;
			refreshOptionalPanel();
		} else if (dialog.equals(companyDialog)) {
			try {

				selectCompanyButton
						.setText(cityList.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(which)
								.getString("companyname"));
				// Updated only after the name was read, so an index that fails to read leaves the
				// previous company selected.
				companyIndex = which;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			refreshOptionalPanel();
		} else if (dialog.equals(optionsDialog)) {
			optionButton.setText(optionValues[1][which]);
			optionIndex = which;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_select_city) {
			cityDialog.show();
		} else if (v.getId() == R.id.btn_select_company) {
			// No company dialog exists until a city is picked.
			if (companyDialog != null) {
				companyDialog.show();
			}
		} else if (v.getId() == 111111) {
			if (optionsDialog != null) {
				optionsDialog.show();
			}
		} else if (v.getId() == R.id.btn_function_detail) {
			openDetail(btnText);
		} else if (v.getId() == R.id.btn_next) {
			submitIfValid();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xqd_activity_public_pay);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean valueToReturn = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			valueToReturn = super.onOptionsItemSelected(item);
			break;
		}
		return valueToReturn;
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

}
