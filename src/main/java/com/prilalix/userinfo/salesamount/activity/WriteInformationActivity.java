package com.prilalix.userinfo.salesamount.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 提额——填写资料. Shows a field for each entry of writeList, the licence's province, city and
 * county when the registered address is asked, and the province and city of use when the audit
 * names a province list. Every shown field is required; on 确定 the values are stored under
 * agentno + numberSequence, where SubmitDataActivity reads them, and the screen returns RESULT_OK.
 */
public class WriteInformationActivity extends BaseActivity implements View.OnClickListener {

	/** 资料类型 as the audit names it, and the key its value is stored under. */
	private static final String[] FIELD_NAMES = { "经营名称", "经营地址", "经营期限", "营业执照_注册号",
			"营业执照_商户名称", "营业执照_注册地址", "开户许可证号", "组织机构代码证号", "提现银行卡卡号", "结算银行卡开户行", "信用卡卡号" };
	private static final String[] FIELD_KEYS = { "strName", "strAddress", "strTime", "strLincenseNo",
			"strLincenseName", "strLincenseAddress", "strLicensesNo", "strOrgCode", "strCardNo", "strCardNoName",
			"strCredit" };

	// County tables by province position, one row of counties per city of R.array.cities_N.
	String[][] countyNames0 = { { "东城区", "西城区", "朝阳区" } };
	String[][] countyNames1 = { { "和平区", "河西区" } };
	String[][] countyNames2 = { { "长安区", "桥西区" }, { "路南区", "路北区" } };
	String[][] countyNames3 = { { "小店区", "迎泽区" }, { "平城区", "云冈区" } };
	String[][] countyNames4 = { { "新城区", "回民区" }, { "昆都仑区", "青山区" } };
	String[][] countyNames5 = { { "和平区", "沈河区" }, { "中山区", "西岗区" } };
	String[][] countyNames6 = { { "南关区", "朝阳区" }, { "昌邑区", "船营区" } };
	String[][] countyNames7 = { { "道里区", "南岗区" }, { "龙沙区", "建华区" } };
	String[][] countyNames8 = { { "黄浦区", "徐汇区" } };
	String[][] countyNames9 = { { "玄武区", "秦淮区" }, { "姑苏区", "吴中区" } };
	String[][] countyNames10 = { { "上城区", "西湖区" }, { "海曙区", "江北区" } };
	String[][] countyNames11 = { { "瑶海区", "庐阳区" }, { "镜湖区", "鸠江区" } };
	String[][] countyNames12 = { { "鼓楼区", "台江区" }, { "思明区", "湖里区" } };
	String[][] countyNames13 = { { "东湖区", "西湖区" }, { "浔阳区", "濂溪区" } };
	String[][] countyNames14 = { { "历下区", "市中区" }, { "市南区", "市北区" } };
	String[][] countyNames15 = { { "中原区", "金水区" }, { "老城区", "西工区" } };
	String[][] countyNames16 = { { "江岸区", "武昌区" }, { "西陵区", "伍家岗区" } };
	String[][] countyNames17 = { { "芙蓉区", "天心区" }, { "荷塘区", "芦淞区" } };
	String[][] countyNames18 = { { "越秀区", "天河区" }, { "福田区", "南山区" } };
	String[][] countyNames19 = { { "青秀区", "兴宁区" }, { "秀峰区", "象山区" } };
	String[][] countyNames20 = { { "龙华区", "美兰区" }, { "吉阳区", "天涯区" } };
	String[][] countyNames21 = { { "渝中区", "江北区" } };
	String[][] countyNames22 = { { "锦江区", "青羊区" }, { "涪城区", "游仙区" } };
	String[][] countyNames23 = { { "南明区", "云岩区" }, { "红花岗区", "汇川区" } };
	String[][] countyNames24 = { { "五华区", "盘龙区" }, { "麒麟区", "沾益区" } };
	String[][] countyNames25 = { { "城关区", "堆龙德庆区" }, { "桑珠孜区", "南木林县" } };
	String[][] countyNames26 = { { "新城区", "碑林区" }, { "渭滨区", "金台区" } };
	String[][] countyNames27 = { { "城关区", "七里河区" }, { "秦州区", "麦积区" } };
	String[][] countyNames28 = { { "城东区", "城中区" }, { "乐都区", "平安区" } };
	String[][] countyNames29 = { { "兴庆区", "金凤区" }, { "大武口区", "惠农区" } };
	String[][] countyNames30 = { { "天山区", "沙依巴克区" }, { "克拉玛依区", "独山子区" } };
	String[][] countyNames31 = { { "中正区", "大安区" } };
	String[][] countyNames32 = { { "中西区", "湾仔区" } };
	String[][] countyNames33 = { { "花地玛堂区", "大堂区" } };

	/** The city list of each province of R.array.provinces, by position. */
	int[] provinceItemIds = { R.array.cities_0, R.array.cities_1, R.array.cities_2, R.array.cities_3,
			R.array.cities_4, R.array.cities_5, R.array.cities_6, R.array.cities_7, R.array.cities_8,
			R.array.cities_9, R.array.cities_10, R.array.cities_11, R.array.cities_12, R.array.cities_13,
			R.array.cities_14, R.array.cities_15, R.array.cities_16, R.array.cities_17, R.array.cities_18,
			R.array.cities_19, R.array.cities_20, R.array.cities_21, R.array.cities_22, R.array.cities_23,
			R.array.cities_24, R.array.cities_25, R.array.cities_26, R.array.cities_27, R.array.cities_28,
			R.array.cities_29, R.array.cities_30, R.array.cities_31, R.array.cities_32, R.array.cities_33 };
	/** The same city lists by province name. */
	HashMap<String, Integer> provinceArrayIds = new HashMap<String, Integer>();

	// 营业执照所在省、市、县
	Spinner licenseProvinceSpinner, countySpinner, townSpinner;
	ArrayAdapter<String> cityAdapter, countyAdapter;
	Integer provinceIndex = 0, selectedCityIndex = 0;
	String provinceName = "", selectedCityName = "", selectedCountyName = "";

	// 使用地省、市
	Spinner provinceSpinner, citySpinner;
	ArrayAdapter<String> commonAdapter;
	String usageProvince = "", usageCity = "";

	private LinearLayout licenseRegionLayout, usageRegionLayout;
	private Map<String, EditText> fields = new LinkedHashMap<String, EditText>();
	private String sessionKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_information);
		android.support.v7.app.ActionBar ab = this.getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle("填写资料");
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public void initViews() {
		licenseRegionLayout = (LinearLayout) findViewById(R.id.LinearLayout_license_region);
		usageRegionLayout = (LinearLayout) findViewById(R.id.LinearLayout_usage_region);
		licenseProvinceSpinner = (Spinner) findViewById(R.id.province_spinner3);
		provinceSpinner = (Spinner) findViewById(R.id.province_spinner);
		citySpinner = (Spinner) findViewById(R.id.city_spinner);
		((Button) findViewById(R.id.Button_write_ok)).setOnClickListener(this);
		cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		countyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		commonAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
	}

	@Override
	public void initData() {
		ArrayList<String> writeList = getIntent().getStringArrayListExtra("writeList");
		String provinceCity = getIntent().getStringExtra("provinceCity");
		sessionKey = getIntent().getStringExtra("agentno") + getIntent().getStringExtra("numberSequence");

		LinearLayout fieldLayout = (LinearLayout) findViewById(R.id.LinearLayout_write_fields);
		for (int i = 0; i < FIELD_NAMES.length; i++) {
			if (writeList != null && writeList.contains(FIELD_NAMES[i])) {
				EditText field = new EditText(this);
				field.setHint(FIELD_NAMES[i]);
				field.setText(PrefsUtils.getStringPref(this, sessionKey + FIELD_KEYS[i], ""));
				fieldLayout.addView(field);
				fields.put(FIELD_KEYS[i], field);
			}
		}

		String[] provinces = getResources().getStringArray(R.array.provinces);
		for (int i = 0; i < provinces.length; i++) {
			provinceArrayIds.put(provinces[i], provinceItemIds[i]);
		}
		if (writeList != null && writeList.contains("营业执照_注册地址")) {
			licenseRegionLayout.setVisibility(View.VISIBLE);
			setSpinnerData(licenseProvinceSpinner, new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item), provinces);
			licenseProvinceSpinner.setOnItemSelectedListener(new RegionPickerHelper(this));
		}
		// The audit's 省份列表 names the provinces of use, separated by commas.
		if (provinceCity != null && !"".equals(provinceCity)) {
			usageRegionLayout.setVisibility(View.VISIBLE);
			setSpinnerData(provinceSpinner, new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item), provinceCity.split(","));
			provinceSpinner.setOnItemSelectedListener(new WriteInformationSpinnerListener(this));
		}
	}

	/** Shows the items in the spinner through the adapter; setting the adapter again selects the first. */
	public void setSpinnerData(Spinner spinner, ArrayAdapter<String> adapter, String[] items) {
		adapter.clear();
		adapter.addAll(Arrays.asList(items));
		spinner.setAdapter(adapter);
	}

	public void fillSpinner(Spinner spinner, ArrayAdapter<String> adapter, int arrayId) {
		setSpinnerData(spinner, adapter, getResources().getStringArray(arrayId));
	}

	@Override
	public void onClick(View v) {
		for (Map.Entry<String, EditText> field : fields.entrySet()) {
			if ("".equals(field.getValue().getText().toString().trim())) {
				showToast("请填写" + field.getValue().getHint());
				return;
			}
		}
		for (Map.Entry<String, EditText> field : fields.entrySet()) {
			PrefsUtils.putStringPref(this, sessionKey + field.getKey(),
					field.getValue().getText().toString().trim());
		}
		if (licenseRegionLayout.getVisibility() == View.VISIBLE) {
			PrefsUtils.putStringPref(this, sessionKey + "sProvince", provinceName);
			PrefsUtils.putStringPref(this, sessionKey + "sCity", selectedCityName);
			PrefsUtils.putStringPref(this, sessionKey + "sCounty", selectedCountyName);
		}
		if (usageRegionLayout.getVisibility() == View.VISIBLE) {
			PrefsUtils.putStringPref(this, sessionKey + "province", usageProvince);
			PrefsUtils.putStringPref(this, sessionKey + "city", usageCity);
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
