/*
 * Gathers a merchant's photos and written details, then submits a credit-limit audit request.
 * loadIntentData reads the extras, restores cached form values from preferences keyed by
 * getSessionKey(), and decides which of the two task rows to show. The photo and write screens are
 * started for results with codes 2 and 1. Their completion is tracked by the preference flags
 * groupId+"complete" and sessionKey+"write", which refreshView, onActivityResult and the submit
 * check all read. On submit, a non-empty errorType sends the retry audit and otherwise the first
 * audit, both as JSON through VolleyNetwork. handleCheckStatus then routes the reply to one of two
 * result screens.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.photoupload.activity.PhotoActivityV2;
import com.prilalix.xqd.common.photoupload.dao.DaoProvider;
import com.prilalix.xqd.common.photoupload.state.UploadPackage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SubmitDataActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Starts as an empty object and is replaced by handleCheckStatus. Its string form is what the
	 * two result screens receive, so it must be set before either is started.
	 */
	private JSONObject checkResultJson = new JSONObject();

	private Button submitButton;
	private RelativeLayout photoLayout, dataLayout;
	private ImageView photoStatusImage, writeStatusImage;

	/**
	 * These defaults are overwritten in loadIntentData by getStringExtra, which returns null when
	 * an extra is absent.
	 */
	private String currentMark = "", userTicket = "", agentNo = "", numberSequence = "", errorType = "", provinceCity = "";
	private ArrayList<String> writeList = new ArrayList<String>();
	private String businessName = "", businessAddress = "", businessTerm = "", cardNo = "";
	private String licenseNo = "", cardBankName = "", accountLicenseNo = "", orgCode = "";
	private String licenseName = "", licenseAddress = "", creditCardNo = "", groupId = "";
	/**
	 * The three selected* fields have no initializer and stay null until loadSavedData fills them,
	 * with "" for a missing key.
	 */
	private String province = "", city = "", selectedProvince, selectedCity, selectedCounty;

	@SuppressLint("NewApi")
	private void initActionBar() {
		// Shows the Up arrow and removes the home icon; the Up press is handled in
		// onOptionsItemSelected.
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setIcon((Drawable) null);
		bar.setTitle("提交资料");
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the layout and action bar are set here. Views and data are bound in initViews and
		// loadIntentData.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_data);

		initActionBar();
	}

	// 删除文件
	public static void deleteFile(File file) {
		// Deletes the file only if it exists. The boolean from delete is ignored, so a failed
		// delete is silent.
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Up closes the screen, and super is still called with the item.
				this.finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void loadIntentData() {
		// Sets agentNo and numberSequence before loadSavedData, because every cache key is built
		// from them. Also needs initViews to have run, since refreshView touches the layouts found
		// there.
		this.userTicket = getIntent().getStringExtra("userticket");
		this.agentNo = getIntent().getStringExtra("agentno");
		this.numberSequence = getIntent().getStringExtra("numberSequence");
		this.currentMark = getIntent().getStringExtra("currentMark");
		this.writeList = getIntent().getStringArrayListExtra("writeList");
		this.provinceCity = getIntent().getStringExtra("provinceCity");

		this.errorType = getIntent().getStringExtra("errorType");
		// An empty or missing errorType extra falls back to the preference stored under
		// agentNo+"errorType". That key uses agentNo only, not the full session key, and a
		// non-empty result switches the screen to retry mode.
		if (this.errorType == null || "".equals(this.errorType)) {
			this.errorType = PrefsUtils.getStringPref(SubmitDataActivity.this,
					this.agentNo + "errorType", "");
		}
		// 加载缓存
		loadSavedData();

		// If the character at index 6 or 7 of numberSequence is '1', a credit card number field is
		// added to writeList. For example, "00000010" has '1' at index 6, so it qualifies.
		// Sequences shorter than 7 characters skip both checks.
		if ((this.numberSequence.length() >= 7 && this.numberSequence.charAt(6) == '1')
				|| ((this.numberSequence.length() >= 8 && this.numberSequence.charAt(7) == '1'))) {
			// A missing or empty list is replaced by a new one before adding.
			if (writeList != null && writeList.size() > 0) {
				writeList.add("信用卡卡号");
			} else {
				writeList = new ArrayList<String>();
				writeList.add("信用卡卡号");
			}
		}

		refreshView();
	}

	@Override
	public void initViews() {
		// Both rows start hidden; refreshView decides their visibility once the intent data is
		// loaded.
		submitButton = (Button) findViewById(R.id.Button_data);
		submitButton.setOnClickListener(this);

		photoLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_photo);
		photoLayout.setOnClickListener(this);

		dataLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_data);
		dataLayout.setOnClickListener(this);

		photoLayout.setVisibility(View.GONE);
		dataLayout.setVisibility(View.GONE);

		photoStatusImage = (ImageView) findViewById(R.id.ImageView_photo);
		writeStatusImage = (ImageView) findViewById(R.id.ImageView_write);
	}

	@Override
	public void refreshView() {
		// The data row appears only when writeList has at least one entry.
		if (writeList == null || writeList.size() == 0) {
			dataLayout.setVisibility(View.GONE);
		} else {
			dataLayout.setVisibility(View.VISIBLE);
		}

		// The photo row is visible by default. In retry mode it stays visible only when errorType
		// is "拍照片", so a retry with any other type hides it.
		photoLayout.setVisibility(View.VISIBLE);
		if (errorType != null && !"".equals(errorType)) {
			if ("拍照片".equals(errorType)) {
				photoLayout.setVisibility(View.VISIBLE);
			} else {
				photoLayout.setVisibility(View.GONE);
			}
		}

		// Icons are only ever set to the success image here, never reset, so a flag cleared later
		// is not reflected until the screen is rebuilt.
		if (PrefsUtils.getBooleanPref(SubmitDataActivity.this, groupId + "complete",
				false)) {
			photoStatusImage.setBackgroundResource(R.drawable.status_suc);
		}
		if (PrefsUtils.getBooleanPref(SubmitDataActivity.this,
				getSessionKey() + "write", false)) {
			writeStatusImage.setBackgroundResource(R.drawable.status_suc);
		}
	}

	/**
	 * Key prefix for all cached fields and the write flag. For example, agentNo "A1" and
	 * numberSequence "0000001" give "A10000001", so the address is read from
	 * "A10000001strAddress".
	 */
	public String getSessionKey() {
		return this.agentNo + this.numberSequence;
	}

	// 读取缓存
	private void loadSavedData() {
		// Each read defaults to "", so a field never saved comes back empty rather than null.
		this.businessName = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "strName", "");
		this.businessAddress = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "strAddress", "");
		this.businessTerm = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "strTime", "");
		this.licenseNo = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "strLincenseNo", "");
		this.licenseName = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "strLincenseName", "");
		this.licenseAddress = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "strLincenseAddress", "");
		this.creditCardNo = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "strCredit", "");
		// groupId identifies the photo session. It prefixes the completion flag and selects the
		// image records in the DAO queries below.
		this.groupId = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "group_gid", "");

		// 省市
		this.province = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "province", "");
		// province and city are sent only by the retry audit as @省份/@城市. The first audit sends the
		// three selected* values under those keys instead.
		this.city = PrefsUtils
				.getStringPref(SubmitDataActivity.this, getSessionKey()
						+ "city", "");

		this.selectedProvince = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "sProvince", "");
		this.selectedCity = PrefsUtils
				.getStringPref(SubmitDataActivity.this, getSessionKey()
						+ "sCity", "");
		this.selectedCounty = PrefsUtils
				.getStringPref(SubmitDataActivity.this, getSessionKey()
						+ "sCounty", "");

		// 开户许可证
		this.accountLicenseNo = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "strLicensesNo", "");

		// 组织机构代码证
		this.orgCode = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "strOrgCode", "");
		// 现金卡信息
		this.cardNo = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "strCardNo", "");
		this.cardBankName = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "strCardNoName", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.RelativeLayout_photo:
				startPhotoActivity();
				break;
			case R.id.RelativeLayout_data:
				startWriteInformation();
				break;
			case R.id.Button_data:
				// 先判断图片拍照是否成功，通过判断图片的那个标志判断
				if (photoLayout.getVisibility() == View.VISIBLE) {
					// A visible photo row requires the completion flag before anything else is
					// checked.
					if (!PrefsUtils.getBooleanPref(SubmitDataActivity.this,
							groupId + "complete", false)) {
						showErrorDialog("请拍摄所需照片并确认");
						return;
					}

					// Even when flagged complete, every stored image record must report upload
					// status 2. Otherwise an alert is shown with SubmitDataCallback and the submit
					// stops.
					if (!isAllPhotosUploaded(this.groupId)) {
						DialogUtils.showAlert(SubmitDataActivity.this, "提示",
								"图片上传失败", "确定", null, new SubmitDataCallback(
										this), false);
						return;
					}
				}

				// The data row blocks submission only while it is visible and the session's write
				// flag is unset.
				if (dataLayout.getVisibility() == View.VISIBLE
						&& !PrefsUtils.getBooleanPref(SubmitDataActivity.this,
								getSessionKey() + "write", false)) {
					showErrorDialog("请填写所需信息并确认");
					return;
				}

				submitData();
				break;
			default:
				break;
		}
	}

	/**
	 * An empty or null errorType means a first submission; anything else is treated as a retry of
	 * a failed audit.
	 */
	public void submitData() {
		if (errorType != null && !"".equals(errorType)) { // 复核
			submitRetryAudit();
		} else { // 初次
			submitFirstAudit();
		}
	}

	// 弹出填写页面
	public void startWriteInformation() {
		// Request code 1 pairs with the RESULT_OK branch in onActivityResult that sets the write
		// flag.
		Intent intent = new Intent();

		intent.setClass(this, WriteInformationActivity.class);
		intent.putStringArrayListExtra("writeList", this.writeList);
		intent.putExtra("agentno", this.agentNo);
		intent.putExtra("numberSequence", this.numberSequence);
		intent.putExtra("provinceCity", this.provinceCity);
		startActivityForResult(intent, 1);
	}

	public void startCheckResultDoing() {
		Intent intent = new Intent();

		intent.setClass(this, CheckResultDoingActivity.class);
		intent.putExtra("agentno", this.agentNo);
		intent.putExtra("userticket", this.userTicket);
		// The result screen receives checkResultJson as a string, so its content is whatever
		// handleCheckStatus last stored.
		intent.putExtra("resultJson", this.checkResultJson.toString());
		startActivity(intent);
	}

	public void startCheckResultOK() {
		Intent intent = new Intent();

		intent.setClass(this, CheckResultOKActivity.class);
		intent.putExtra("agentno", this.agentNo);
		intent.putExtra("userticket", this.userTicket);
		intent.putExtra("resultJson", this.checkResultJson.toString());
		startActivity(intent);
	}

	public void requestSalesAmount() {
		// Queries the credit audit status with a request built by ParamBuilder. The reply goes to
		// SubmitDataResponseListener and failures to SubmitDataErrorListener.
		DialogUtils.showProgress(this, "加载中");

		String req = ParamBuilder.getCreditAuditStatusParam(this, this.agentNo,
				this.userTicket);
		// The activity's class name is used as the key for the VolleyNetwork instance.
		String key = getContext().getClass().getName();
		VolleyNetwork network = VolleyNetwork.getInstance(getContext(), key);
		CommonUtils.logMessage("req：" + req);

		network.setBaseUrl(Constants.apiUrl);
		// 30000 ms gives each request a 30-second timeout.
		network.setTimeoutMs(30000);
		network.sendRequest(req, new SubmitDataResponseListener(this),
				new SubmitDataErrorListener(this));
	}

	public void startPhotoActivity() {
		Intent i = new Intent();
		i.setClass(this, PhotoActivityV2.class);
		i.putExtra("agentno", this.agentNo);
		i.putExtra("userticket", this.userTicket);
		i.putExtra("numberSequence", this.numberSequence);
		i.putExtra("callType", "小财神提额");
		// Request code 2 pairs with the photo branch in onActivityResult.
		startActivityForResult(i, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply from the write screen reloads the cached fields and persists the
		// write flag. That flag is what the submit check and refreshView read later.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loadSavedData();
			writeStatusImage.setBackgroundResource(R.drawable.status_suc);
			PrefsUtils.putBooleanPref(SubmitDataActivity.this, getSessionKey()
					+ "write", true);
		}

		// The photo reply is handled whatever its resultCode. groupId is re-read from preferences,
		// and an empty value leaves the icon untouched.
		if (requestCode == 2) {
			this.groupId = PrefsUtils.getStringPref(SubmitDataActivity.this,
				getSessionKey() + "group_gid", "");
			// 判断是否拍已照
			if(!"".equals(this.groupId)){
				// The icon reflects the completion flag in both directions here, unlike
				// refreshView, which only sets success.
				if (PrefsUtils.getBooleanPref(SubmitDataActivity.this, groupId
						+ "complete", false)) {
					photoStatusImage.setBackgroundResource(R.drawable.status_suc);
				} else{
					photoStatusImage.setBackgroundResource(R.drawable.arrow_gray_right);
				}
			}
			
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Umeng session tracking needs onPause and onResume paired in every activity it covers.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 初次提交信息
	public void submitFirstAudit() {
		// Builds the first-audit body from the cached fields plus device data. If a put throws,
		// the exception is only printed and the request still goes out with the keys added so far.
		JSONObject jsonObject = new JSONObject();
		try {
			
			Context context = SubmitDataActivity.this;
			jsonObject.put("schema", "personal"); // 默认
			jsonObject.put("type", "小财神提升额度审核_初次提交审核V3"); // 默认
			jsonObject.put("@商户编号", this.agentNo); // 商户编号 String
			jsonObject.put("@商户访问凭证", this.userTicket); // 商户访问凭证 String
			jsonObject.put("@图片会话标识", groupId); // 图片会话标记 String
			jsonObject.put("@拍照序列编号", numberSequence); // 拍照序列编号 String
			jsonObject.put("@选择额度标识", currentMark);
			// The terminal type is read from a preference keyed by agentNo alone, shared across
			// sessions of the same merchant.
			jsonObject.put("@选择设备类型", PrefsUtils.getStringPref(SubmitDataActivity.this, agentNo
					+ "terminal", "")); // 终端类型 String
			jsonObject.put("@经营名称", businessName); // 经营名称 String
			jsonObject.put("@经营地址", businessAddress); // 经营地址 String
			jsonObject.put("@经营期限", businessTerm); // 经营期限 String
			jsonObject.put("@营业执照_注册号", licenseNo); // 营业执照 String
			jsonObject.put("@营业执照_商户名称", licenseName); // 营业执照上的商户名称 String
			jsonObject.put("@营业执照_注册地址", licenseAddress); // 营业执照 String
		
			jsonObject.put("@省份", selectedProvince);		// 省
			jsonObject.put("@城市", selectedCity); 	// 市
			jsonObject.put("@街道", selectedCounty); 	// 镇
			jsonObject.put("@开户许可证号", accountLicenseNo); // 开户许可证号
			jsonObject.put("@组织机构代码证号", orgCode); // 组织机构代码证
			jsonObject.put("@提现银行卡卡号", cardNo); // 提现银行卡卡号
			jsonObject.put("@结算银行卡开户行", cardBankName); // 现金卡开户行
			jsonObject.put("@信用卡卡号", creditCardNo); // 信用卡卡号

			// Location, device model with OS version joined by "|", device id and app version are
			// gathered at submit time, not cached.
			jsonObject.put("@位置信息", CommonUtils.getLocationJson(context)); 	// 终端位置
			jsonObject.put("@终端信息", CommonUtils.getDeviceModel() 
					+ "|" + CommonUtils.getOsVersion());  // 终端信息	//手机终端：手机型号/手机系统版本号
			jsonObject.put("@手机设备号", CommonUtils.getDeviceId(context));

			jsonObject.put("@版本名字", CommonUtils.getAppVersionName(SubmitDataActivity.this));
			jsonObject.put("@版本号", CommonUtils.getAppVersionName(SubmitDataActivity.this));
			
			jsonObject.put("@结果","?");
			jsonObject.put("@结果描述","?");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Progress is shown after the body is built; the listeners receive this activity for their
		// follow-up.
		DialogUtils.showProgress(this, "加载中");

		String req = jsonObject.toString();
		String key = getContext().getClass().getName();
		VolleyNetwork network = VolleyNetwork.getInstance(getContext(), key);
		CommonUtils.logMessage("req：" + req);

		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(req, new FirstAuditResponseListener(this),
				new FirstAuditErrorListener(this));
	}

	// 初次结果处理
	public void handleCheckStatus(JSONObject result) {
		// The result is stored before branching so the started screen gets it. The status "审核中"
		// opens the in-progress screen, any other status opens the OK screen, and a reply without
		// 状态 starts nothing.
		checkResultJson = result;
		try {
			if (result.has("状态")) {
				if ("审核中".equals(result.getString("状态"))) {

					startCheckResultDoing();
				} else {
					startCheckResultOK();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	// 复核再次提交
		public void submitRetryAudit() {
			// Differs from the first audit by adding 失败类型 and sending the selected region under
			// *_获取 keys. It also sends the cached province and city as @省份/@城市 and an empty
			// @法人录像url.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("schema", "personal"); // 默认
				jsonObject.put("type", "小财神提升额度审核_失败提交审核V3"); // 默认
				jsonObject.put("@商户编号", this.agentNo); // 商户编号 String
				jsonObject.put("@商户访问凭证", this.userTicket); // 商户访问凭证 String
				jsonObject.put("@失败类型", errorType); // 失败类型	String
				jsonObject.put("@图片会话标识", groupId); // 图片会话标记 String
				jsonObject.put("@拍照序列编号", numberSequence); // 拍照序列编号 String
				jsonObject.put("@选择额度标识", currentMark);
				jsonObject.put("@选择设备类型", PrefsUtils.getStringPref(SubmitDataActivity.this, agentNo
						+ "terminal", "")); // 终端类型 String
				jsonObject.put("@经营名称", businessName); // 经营名称 String
				jsonObject.put("@经营地址", businessAddress); // 经营地址 String
				jsonObject.put("@经营期限", businessTerm); // 经营期限 String
				jsonObject.put("@营业执照_注册号", licenseNo); // 营业执照 String
				jsonObject.put("@营业执照_商户名称", licenseName); // 营业执照上的商户名称 String
				jsonObject.put("@营业执照_注册地址", licenseAddress); // 营业执照 String
			
				jsonObject.put("@省份_获取", selectedProvince);		// 省
				jsonObject.put("@城市_获取", selectedCity); 		// 市
				jsonObject.put("@街道_获取", selectedCounty); 	// 镇
				jsonObject.put("@开户许可证号", accountLicenseNo); // 开户许可证号
				jsonObject.put("@组织机构代码证号", orgCode); // 组织机构代码证
				jsonObject.put("@提现银行卡卡号", cardNo); // 提现银行卡卡号
				jsonObject.put("@结算银行卡开户行", cardBankName); // 现金卡开户行
				jsonObject.put("@信用卡卡号", creditCardNo); // 信用卡卡号
				
				jsonObject.put("@省份", province); 			// 省
				jsonObject.put("@城市", city); 	// 市
				
				jsonObject.put("@法人录像url", "");
				
				jsonObject.put("@位置信息", CommonUtils.getLocationJson(SubmitDataActivity.this)); 	// 终端位置
				jsonObject.put("@终端信息", CommonUtils.getDeviceModel() 
						+ "|" + CommonUtils.getOsVersion());  // 终端信息	//手机终端：手机型号/手机系统版本号
				jsonObject.put("@手机设备号", CommonUtils.getDeviceId(SubmitDataActivity.this));
				
				jsonObject.put("@版本名字", CommonUtils.getAppVersionName(SubmitDataActivity.this));
				jsonObject.put("@版本号", CommonUtils.getAppVersionName(SubmitDataActivity.this));
				
				jsonObject.put("@结果","?");
				jsonObject.put("@结果描述","?");
				
	
				// Here the progress dialog is shown inside the try, after every put has succeeded.
				DialogUtils.showProgress(this, "加载中");
			} catch (Exception e) {
				e.printStackTrace();
			}

			String req = jsonObject.toString();
			String key = getContext().getClass().getName();
			VolleyNetwork network = VolleyNetwork.getInstance(getContext(), key);
			CommonUtils.logMessage("req：" + req);

			network.setBaseUrl(Constants.apiUrl);
			network.setTimeoutMs(30000);
			network.sendRequest(req, new SecondAuditSubmitResponseListener(this),
					new SecondAuditSubmitErrorListener(this));
		}
	
	
	/**
	 * Removes the name, address, term, licence, province/city, credit and selected-region keys.
	 * The account licence, organisation code, card, group id and write-flag keys are left in
	 * place.
	 */
	public void clearSavedData() {
		PrefsUtils.removePref(SubmitDataActivity.this, getSessionKey()
				+ "strName");
		PrefsUtils.removePref(SubmitDataActivity.this, getSessionKey()
				+ "strAddress");
		PrefsUtils.removePref(SubmitDataActivity.this, getSessionKey()
				+ "strTime");
		PrefsUtils.removePref(SubmitDataActivity.this, getSessionKey()
				+ "strLincenseNo");
		PrefsUtils.removePref(SubmitDataActivity.this, getSessionKey()
				+ "strLincenseName");
		PrefsUtils.removePref(SubmitDataActivity.this, getSessionKey()
				+ "strLincenseAddress");
		PrefsUtils.removePref(SubmitDataActivity.this, getSessionKey()
				+ "province");
		PrefsUtils.removePref(SubmitDataActivity.this, getSessionKey() + "city");
		PrefsUtils.removePref(SubmitDataActivity.this, getSessionKey()
				+ "strCredit");
		PrefsUtils.removePref(SubmitDataActivity.this, getSessionKey()
				+ "sProvince");
		PrefsUtils.removePref(SubmitDataActivity.this, getSessionKey()
				+ "sCity");
		PrefsUtils.removePref(SubmitDataActivity.this, getSessionKey()
				+ "sCounty");

		// Uses the current groupId, so it must run before groupId changes.
		deleteUploadedPhotos();
	}

	// 删除照片
	public void deleteUploadedPhotos() {
		// File paths come from the image records, so the files are deleted before the records that
		// hold their paths.
		List<UploadPackage> folders = DaoProvider.getInstance(this)
				.getImgInfoDao().queryByGroupGid(this.groupId);
		for (UploadPackage child : folders) {
			deleteFile(new File(child.getPath()));
			deleteFile(new File(child.getPath()));
		}

		// 清空数据库中图片记录
		DaoProvider.getInstance(this).getImgResultDao().deleteByGroupGid(groupId);
		DaoProvider.getInstance(this).getImgInfoDao().deleteByGroupGid(this.groupId);
	}

	// 是否已全部上传成功
	public boolean isAllPhotosUploaded(String groupID) {
		// Returns true only when the group has at least one record and every one has status 2. For
		// example, statuses [2,2] give true, [2,1] give false at the second record, and no records
		// give false.
		boolean isAllPhotosUploaded = false;
		List<UploadPackage> foldres = DaoProvider.getInstance(this)
				.getImgInfoDao().queryByGroupGid(groupID);
		for (UploadPackage folder : foldres) {
			if (folder.getUploadStatus() != 2) {
				return false;
			}
			isAllPhotosUploaded = true;
		}
		return isAllPhotosUploaded;
	}
}
