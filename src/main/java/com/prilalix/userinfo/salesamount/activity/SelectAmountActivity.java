/*
 * Shows the amount tiers a merchant can apply for and, once a tier is chosen, fetches the
 * materials to photograph and moves to the next screen. initData copies the merchant number,
 * access ticket, terminal selection and the license, place and selectNew flags from the launching
 * Intent. It records the terminal selection in preferences and posts the tier request. Replies go
 * to listener objects built with this activity. requestPhotoList posts a second request for one
 * tier, and loadPhotoList parses that reply and opens either the resource-selection screen or the
 * submit screen, depending on whether the server marks the photos as selectable.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.userinfo.salesamount.adapter.AmountListAdapter;
import com.prilalix.userinfo.salesamount.model.BankCardInfo;
import com.prilalix.userinfo.salesamount.model.SalesAmountItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提额——选择额度并获取拍摄资料
 */

@SuppressLint("NewApi")
public class SelectAmountActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView amountListView;
	private Button navBackButton;
	private TextView titleView;
	private AmountListAdapter adapter;

	private View loadingView;

	/**
	 * Rows for the list adapter; loadAmountList replaces this reference with a freshly built list
	 * on each successful reply.
	 */
	ArrayList<SalesAmountItem> amountItems = new ArrayList<SalesAmountItem>();
	/**
	 * Photo sequence number from the photo-list reply, captured only when the server says the
	 * photos are not selectable, and forwarded to SubmitDataActivity.
	 */
	private String numberSequence = "";
	/**
	 * Set by loadPhotoList from 是否可选择 and used to choose between SubmitDataActivity (false) and
	 * SelectResourcesActivity (true); if a reply lacks that key, the previous value, initially
	 * false, stays.
	 */
	private boolean selectable = false;

	/**
	 * Forwarded unchanged to whichever screen loadPhotoList opens.
	 */
	String currentMark = "";

	private ArrayList<BankCardInfo> photoItems;

	/**
	 * Non-empty 资料类型 values from the last photo-list reply; reset to an empty list when the reply
	 * has no 填写资料列表.
	 */
	private ArrayList<String> writeList = new ArrayList<String>();

	private String agentNo = "";
	private String userTicket = "";
	private String selectTerminals;
	/**
	 * Intent flags that decide the license and place fields of the tier request; selectNew
	 * overrides both of them and the terminal selection.
	 */
	private boolean checkLicense = false;
	private boolean checkPlace = false;
	private boolean selectNew = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_amount);
		this.setupActionBar();
	}

	@SuppressLint("NewApi")
	private void setupActionBar() {
		android.support.v7.app.ActionBar ab = this.getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle("选择拍摄资料");
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public void initViews() {
		// 查找按钮
		navBackButton = (Button) findViewById(R.id.Button_nav_back);
		navBackButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.TextView_nav_title);
		titleView.setText("选择拍摄资料");

		loadingView = findViewById(R.id.lodingView);
		loadingView.setVisibility(View.VISIBLE);

		amountListView = (ListView) findViewById(R.id.ListView_select_amount);
		// A null divider removes the separator line between rows.
		amountListView.setDivider(null);

	}

	@Override
	public void bindViews() {
		adapter = new AmountListAdapter(this);
		adapter.setItems(amountItems);
		amountListView.setAdapter(adapter);
		amountListView.setOnItemClickListener(new SalesAmountItemClickListener(
				this));
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();

		agentNo = intent.getStringExtra("agentno");
		userTicket = intent.getStringExtra("userticket");
		selectTerminals = intent.getStringExtra("selectTerminals");
		checkLicense = intent.getBooleanExtra("checkLicense", false);
		checkPlace = intent.getBooleanExtra("checkPlace", false);
		selectNew = intent.getBooleanExtra("selectNew", false);

		// Saves the terminal selection under a key built from the merchant number, so agent "A1"
		// gives key "A1terminal" and each merchant keeps its own value.
		PrefsUtils.putStringPref(SelectAmountActivity.this, agentNo
				+ "terminal", selectTerminals);
		requestAmountList();
	}

	/**
	 * 请求商户额度列表
	 */
	public void requestAmountList() {
		JSONObject payload = new JSONObject();

		try {
			payload.put("schema", "personal");
			payload.put("type", "小财神提升额度审核_获取商户额度列表");
			payload.put("@商户编号", agentNo); // 商户编号
			payload.put("@商户访问凭证", userTicket); // 商户访问凭证
			// With selectNew set, terminal type, license and place are sent as empty strings.
			// Otherwise a license implies a place. Without a license, place is "是" if the terminal
			// string contains the POS marker or checkPlace is true. For example, terminals without
			// the marker and checkPlace false give license "否" and place "否".
			if (selectNew) {
				payload.put("@设备类型", "");
				payload.put("@是否有营业执照", ""); 
				payload.put("@是否有经营场所", ""); 
			} else {
				payload.put("@设备类型", selectTerminals);
				if (checkLicense) {
					payload.put("@是否有营业执照", "是"); 
					payload.put("@是否有经营场所", "是");  
				} else {
					payload.put("@是否有营业执照", "否"); 
					if (selectTerminals.indexOf("小财神POS") == -1 && !checkPlace) {
						payload.put("@是否有经营场所", "否"); 
					} else {
						payload.put("@是否有经营场所", "是");  
					}
				}
			}
			payload.put("@内核版本", CommonUtils.getAppVersionName(this));
			payload.put("@手机型号", CommonUtils.getDeviceModel());// 手机型号
			payload.put("@手机系统", "android");
			payload.put("@手机系统版本", CommonUtils.getOsVersion());
			payload.put("@位置", CommonUtils.getLocationJson(this)); // 位置
			// The "?" and "@@1" values are sent literally; loadAmountList reads 结果, 结果描述 and
			// 商户额度列表 from the reply under the same names without the '@'.
			payload.put("@结果", "?"); // 结果
			payload.put("@结果描述", "?"); // 结果描述
			payload.put("@商户额度列表", "@@1"); // 商户额度列表

		} catch (Exception e) {
			// A failure while filling the payload is only printed; the request is still sent with
			// whatever fields were added before it.
			e.printStackTrace();
		}

		DialogUtils.showProgress(this, "加载中");

		// The request string is taken before the ticket is removed, so the server still receives
		// the ticket and only the log line omits it; swapping these two steps would drop the
		// ticket from the request.
		String req = payload.toString();
		VolleyNetwork volley = VolleyNetwork.getInstance(getContext(),
				getContext().getClass().getName());
		// 日志中不输出商户访问凭证
		payload.remove("@商户访问凭证");
		CommonUtils.logMessage("req：" + payload.toString());
		volley.setBaseUrl(Constants.apiUrl);
		// A 30-second timeout, set on the shared Volley instance before each send.
		volley.setTimeoutMs(30 * 1000);
		volley.sendRequest(req, new SelectAmountResponseListener(this),
				new SelectAmountErrorListener(this));
	}

	/**
	 * 解析商户额度列表
	 * 
	 * @param json
	 */
	public void loadAmountList(JSONObject json) {
		try {
			// An empty reply is ignored silently; a reply without 结果 shows a generic failure
			// toast; any 结果 other than "1" shows the server's 结果描述.
			if (json.length() != 0) {
				if (json.has("结果")) {
					if ("1".equals(json.getString("结果"))) {
						if (json.has("商户额度列表")) {
							// Starts a new list on each reply, so tiers from an earlier reply are
							// dropped; if 商户额度列表 is missing, the old list stays.
							amountItems = new ArrayList<SalesAmountItem>();
							JSONArray array = json.getJSONArray("商户额度列表");
							for (int i = 0; i < array.length(); i++) {
								// Each entry must carry all four keys; a missing key throws
								// JSONException, which ends the loop and keeps the items already
								// parsed in the new list.
								SalesAmountItem item = new SalesAmountItem();
								JSONObject itemObject = array.getJSONObject(i);

								item.setName(itemObject.getString("额度显示"));
								item.setCode(itemObject.getString("所需资料"));
								item.setValue(itemObject.getString("资料备注"));
								item.setRemark(itemObject.getString("标识"));

								amountItems.add(item);
							}
						}
					} else {
						showToast(json.getString("结果描述"));
					}
				} else {
					showToast("数据获取失败");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求拍摄资料照片列表
	 */
	public void requestPhotoList(String code) {
		// Builds the same request envelope and uses the same ticket-free logging as
		// requestAmountList, with the chosen tier's identifier sent as @额度标识; loadPhotoList reads
		// 拍照序列编号, 是否可选择, 拍照资料列表 and 填写资料列表 back under the same names without the '@'.
		JSONObject payload = new JSONObject();

		try {
			payload.put("schema", "personal");
			payload.put("type", "小财神提升额度审核_获取拍照资料列表");
			payload.put("@商户编号", agentNo); // 商户编号
			payload.put("@商户访问凭证", userTicket); // 商户访问凭证
			payload.put("@额度标识", code); // 额度标识
			payload.put("@内核版本", CommonUtils.getAppVersionName(this));
			payload.put("@手机型号", CommonUtils.getDeviceModel());// 手机型号
			payload.put("@手机系统", "android");
			payload.put("@手机系统版本", CommonUtils.getOsVersion());
			payload.put("@位置", CommonUtils.getLocationJson(this)); // 位置
			payload.put("@拍照序列编号", "?"); // 拍照序列编号
			payload.put("@是否可选择", "?"); // 是否可选择
			payload.put("@照片序号最大位数", "?"); // 照片序号最大位数
			payload.put("@结果", "?"); // 结果
			payload.put("@结果描述", "?"); // 结果描述
			payload.put("@拍照资料列表", "@@1"); // 拍照资料列表
			payload.put("@填写资料列表", "@@2"); // 填写资料列表

		} catch (Exception e) {
			e.printStackTrace();
		}

		DialogUtils.showProgress(this, "加载中");

		String req = payload.toString();
		VolleyNetwork volley = VolleyNetwork.getInstance(getContext(),
				getContext().getClass().getName());
		// 日志中不输出商户访问凭证
		payload.remove("@商户访问凭证");
		CommonUtils.logMessage("req：" + payload.toString());
		volley.setBaseUrl(Constants.apiUrl);
		volley.setTimeoutMs(30 * 1000);
		volley.sendRequest(req, new SelectAmountDataListener(this),
				new SelectAmountFailureListener(this));
	}

	/**
	 * Parses the photo-list reply and then opens one of the two next screens, unless a
	 * JSONException stops it first.
	 */
	public void loadPhotoList(JSONObject json) {
		try {

			if (json.has("是否可选择")) {
				// Only the exact value "否" turns selection off and captures the sequence number;
				// any other value turns it on.
				if ("否".equals(json.getString("是否可选择"))) {
					numberSequence = json.getString("拍照序列编号");
					selectable = false;
				} else {
					selectable = true;
				}

			}

			if (json.has("拍照资料列表")) {
				photoItems = new ArrayList<BankCardInfo>();
				JSONArray resultsArray_yj = new JSONArray();
				resultsArray_yj = json.getJSONArray("拍照资料列表");
				for (int i = 0; i < resultsArray_yj.length(); i++) {
					JSONObject json_yj = resultsArray_yj.getJSONObject(i);
					String Select_type = json_yj.getString("选择类型");
					// Entries whose 选择类型 is "单选" are skipped, and so are entries whose 审核状态 is
					// "成功"; a multi-select photo with any other status is kept.
					if (!"单选".equals(Select_type)) {
						// BankCardInfo holds photo data here: sequence in bankName, name in
						// branchName, required flag in bankCode, review status in cardNo, category
						// in accountName and selection type in bankType.
						BankCardInfo info = new BankCardInfo();
						info.setBankName(json_yj.getString("照片序号"));
						info.setBranchName(json_yj.getString("照片名称"));
						info.setBankCode(json_yj.getString("是否必拍"));
						info.setCardNo(json_yj.getString("审核状态"));
						info.setAccountName(json_yj.getString("照片类别"));
						info.setBankType(json_yj.getString("选择类型")); // 选择类型
						if (!"成功".equals(info.getCardNo())) {
							photoItems.add(info);
						}
					}
				}

			}

			if (json.has("填写资料列表")) {
				writeList = new ArrayList<String>();
				JSONArray resultsArray_mb = new JSONArray();
				resultsArray_mb = json.getJSONArray("填写资料列表");
				for (int i = 0; i < resultsArray_mb.length(); i++) {
					JSONObject json_mb = resultsArray_mb.getJSONObject(i);

					// Missing or blank 资料类型 entries are skipped, so writeList holds only non-empty
					// type names.
					if (json_mb.has("资料类型")
							&& !"".equals(json_mb.getString("资料类型"))) {
						writeList.add(json_mb.getString("资料类型"));
					}
				}
			} else {
				writeList = new ArrayList<String>();
			}

			// Non-selectable photos go straight to submission with the captured sequence number;
			// selectable ones go to the resource picker with the whole reply.
			if (!selectable) {
				startSubmitData();
			} else {
				startSelectResources(json);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void startSelectResources(JSONObject json) {
		Intent intent = new Intent(SelectAmountActivity.this,
				SelectResourcesActivity.class);

		// Re-reads merchant number and ticket from the launching Intent, overwriting the fields
		// set in initData with the same extras before forwarding them.
		agentNo = getIntent().getStringExtra("agentno");
		userTicket = getIntent().getStringExtra("userticket");

		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		// The whole photo-list reply is passed as a string for the next screen to parse again.
		intent.putExtra("resultJson", json.toString());
		intent.putExtra("currentMark", currentMark);

		startActivity(intent);
	}

	public void startSubmitData() {
		Intent intent = new Intent(SelectAmountActivity.this,
				SubmitDataActivity.class);

		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("numberSequence", numberSequence);
		intent.putExtra("currentMark", currentMark);
		// SubmitDataActivity gets the sequence number and fill-in list instead of the raw reply.
		intent.putStringArrayListExtra("writeList", writeList);

		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.Button_nav_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// After finish(), the default handling still runs and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent records the span in which this
		// screen is visible.
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

}
