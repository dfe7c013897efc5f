/*
 * Shows one help-repay order's details, choosing its content from the "result_from" extra. Opened
 * from the bill list, it copies amounts, dates and state from extras and sets status views per
 * state. Opened after binding a card, it shows a fixed in-progress state. Tapping the pledge row
 * fetches pledge details through the network, and the listeners send the parsed list to a details
 * screen. Back and up navigation depend on the same extra.
 */
package com.prilalix.index.helppay;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.index.helppay.item.PledgeItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the state of a help-repay order, opened either from the bill list
 * or right after binding a card.
 */
public class RepayResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read in initViews and read again by the back and up handlers to choose where to go.
	 */
	private String resultFrom;
	private TextView bankNameText;
	private TextView moneyText;
	private TextView poundageText;
	private TextView cardNoText;
	private TextView repayDateText;
	private TextView planTimeText;
	private TextView statusText;
	private TextView repayDateTitle;
	private TextView repayedNoticeText;
	private TextView titleText;
	private RelativeLayout pledgeDetailsLayout;
	private ImageView statusImage;
	private TableRow dateRow;
	/** Table Row 计划到账 */
	private TableRow planAccRow;
	private Button rebindButton;
	
	/**
	 * Set only on the bill-list path; it is the order key sent by requestPledgeDetails.
	 */
	private String repayKey;
	private String repayDate;
	private String planTime;
	private String doneTime;
	/**
	 * These dates are stored in fields because updateStatusView reads them after handleResult has
	 * set them.
	 */
	private String updateTime;
	
	 /**
	  * Created in requestPledgeDetails; PledgeCancelListener cancels its requests when the
	  * progress dialog is cancelled.
	  */
	 VolleyNetwork loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The findViewById calls in initViews need this layout set first.
		setContentView(R.layout.activity_help_repay_result);
	}

	@Override
	public void initViews() {
		Intent intent = getIntent();
		resultFrom = intent.getStringExtra("result_from");
		statusImage = (ImageView) findViewById(R.id.image_view_notie);
		statusText = (TextView) findViewById(R.id.tv_application_state);
		bankNameText = (TextView) findViewById(R.id.tv_repay_name);
		moneyText = (TextView) findViewById(R.id.tv_repa_money);
		poundageText = (TextView) findViewById(R.id.tv_repay_poundage);
		cardNoText = (TextView) findViewById(R.id.tv_repay_card_no);
		repayDateText = (TextView) findViewById(R.id.tv_repay_date);
		planTimeText = (TextView) findViewById(R.id.tv_plan_time);
		repayDateTitle = (TextView) findViewById(R.id.tv_repay_date_title);
		repayedNoticeText = (TextView) findViewById(R.id.tv_repayed_notice);
		titleText = (TextView) findViewById(R.id.tv_title);
		dateRow = (TableRow) findViewById(R.id.tb_row_date);
		planAccRow = (TableRow) findViewById(R.id.tb_row_plan_acc);
		rebindButton = (Button) findViewById(R.id.btn_rebind_card);
		
		pledgeDetailsLayout = (RelativeLayout) findViewById(R.id.rl_listitem_pledge_details);
		
		rebindButton.setOnClickListener(this);
		pledgeDetailsLayout.setOnClickListener(this);
		// Runs last because it writes into the views looked up above.
		handleResult(resultFrom, intent);
	}

	/**
	 * "result_from_bil" fills everything from extras and applies the state's layout.
	 * "result_from_bind_card" shows a fixed in-progress state with the date row and pledge row
	 * hidden. Any other value only sets a generic title.
	 */
	private void handleResult(String from, Intent intent) {
		if ("result_from_bil".equals(from)) {
			String repayMoney = intent.getStringExtra("repayMoney");
			String factorage = intent.getStringExtra("factorage");
			String cardNo = intent.getStringExtra("cardNo");
			repayDate = intent.getStringExtra("repay_date");
			planTime = intent.getStringExtra("plan_time");
			doneTime = intent.getStringExtra("done_time");
			updateTime = intent.getStringExtra("update_time");
			String repayState = intent.getStringExtra("repay_state");
			String bankAccount = intent.getStringExtra("bank_account");
			repayKey = intent.getStringExtra("repay_key");
			bankNameText.setText(bankAccount);
			moneyText.setText("￥" + repayMoney);
			poundageText.setText("￥" + factorage);
			cardNoText.setText(cardNo);
			statusText.setText(repayState);
			// Must follow the field assignments above, since the status layout shows planTime,
			// updateTime or repayDate.
			updateStatusView(repayState);
			setActionBarTitle("帮你还详情");
		} else if ("result_from_bind_card".equals(from)) {
			String bankAccount = intent.getStringExtra("bank_account");
			String repayMoney = intent.getStringExtra("repayMoney");
			String factorage = intent.getStringExtra("factorage");
			String cardNo = intent.getStringExtra("cardNo");
			
			// No repay_state extra is read on this path; the in-progress image and text are
			// hard-coded.
			statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ig_card_applying_for));
			
			bankNameText.setText(bankAccount);
			moneyText.setText("￥" + repayMoney);
			poundageText.setText("￥" + factorage);
			cardNoText.setText(cardNo);
			statusText.setText("信用卡还款申请中");
			dateRow.setVisibility(View.GONE);
			pledgeDetailsLayout.setVisibility(View.GONE);
			setActionBarTitle("信用卡还款申请中");
		} else {
			setActionBarTitle("帮你还");
		}
	}
	
	/**
	 * Shows the up arrow without an app icon; the up press is handled in onOptionsItemSelected.
	 */
	private void setActionBarTitle(String title) {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(title);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable)null);
	    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * Shows a cancellable progress dialog and builds the request from the stored user code, user
	 * ticket and the order key. It posts with a 30-second timeout, and replies go to
	 * PledgeDetailsListener, which calls showPledgeDetails.
	 */
	private void requestPledgeDetails(String orderKey) {
		
		// Assigned before the dialog appears, because cancelling the dialog reads this field.
		loadingDialog =VolleyNetwork.getInstance(getContext(), getClass().getName());
		
		DialogUtils.showProgressWithCancel(getContext(), "加载中", true, false, new PledgeCancelListener(this));
		
		String content = ParamBuilder.getMortgageOrderDetailParam(
				PrefsUtils.getStringPref(RepayResultActivity.this, getString(R.string.user_code), ""),
				PrefsUtils.getStringPref(RepayResultActivity.this, getString(R.string.user_ticket), ""),
				orderKey);
		
		// the request carries the user ticket, so its content is not logged
		CommonUtils.logMessage("netHRPledageDetails req");
		
		// The base URL and timeout must be set before sendRequest; 30000 ms is 30 seconds.
		loadingDialog.setBaseUrl(Constants.apiUrl);
		loadingDialog.setTimeoutMs(30000);
		loadingDialog.sendRequest(content, new PledgeDetailsListener(this), new PledgeDetailsErrorListener(this));
	}

	/**
	 * Builds one PledgeItem per array entry and opens the details screen with the list. For
	 * example, device "MPOS" with number "A1" gives the pay-way text "Mpos(A1)". Missing fields
	 * become empty, giving "￥" or "()".
	 */
	protected void showPledgeDetails(JSONArray resultList) throws JSONException, Exception {
		List<PledgeItem> itemList = new ArrayList<PledgeItem>();
		int size = resultList.length();
		PledgeItem item;
		for (int i=0; i<size; i++) {
			item = new PledgeItem();
			JSONObject jsonObject = resultList.getJSONObject(i);
			String money = "￥" + CommonUtils.getJsonStringOrDefault(jsonObject, "交易金额", "");
			String feeMoney = "￥" + CommonUtils.formatTwoDecimals(CommonUtils.getJsonStringOrDefault(jsonObject, "交易手续费", ""));
			String status = CommonUtils.getJsonStringOrDefault(jsonObject, "状态", "");
			String orderNo = CommonUtils.getJsonStringOrDefault(jsonObject, "交易订单号", "");
			String orderTime = CommonUtils.getJsonStringOrDefault(jsonObject, "交易时间", "");
			String deviceName = CommonUtils.getJsonStringOrDefault(jsonObject, "支付设备", "");
			if ("MPOS".equals(deviceName)) {
				deviceName = "Mpos";
			}
			String deviceNo = CommonUtils.getJsonStringOrDefault(jsonObject, "设备编号", "");
			
			item.setSettlement(money);
			item.setBrokerage(feeMoney);
			item.setState(status);
			item.setTradeNumber(orderNo);
			item.setTradeTime(orderTime);
			String deviceDesc = deviceName + "(" + deviceNo +")";
			item.setPayWay(deviceDesc);
			itemList.add(item);
		}
		
		Intent intent = new Intent(RepayResultActivity.this, HelpRepayPledgeDetails.class);
		// The list travels as a Serializable extra, so PledgeItem must stay serializable.
		intent.putExtra("help_repay_pledge", (Serializable)itemList);
		startActivity(intent);
	}
	
	
	/**
	 * Covers four known state texts: in progress, repay success, repay failure and pledge repaid.
	 * An unrecognised state changes only the status text below.
	 */
	private void updateStatusView(String repayState) {
		if ("信用卡还款申请中".equals(repayState)) {
			statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ig_card_applying_for));
			pledgeDetailsLayout.setVisibility(View.GONE);
			planTimeText.setText(planTime);
			
			titleText.setText("信用卡还款，预计到账时间");
			dateRow.setVisibility(View.GONE);
			pledgeDetailsLayout.setVisibility(View.GONE);
		} else if ("信用卡还款成功".equals(repayState)) {
			// On success the plan row is reused, with the title set to the repay date and
			// updateTime as its value.
			statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ig_card_repay_success));
			pledgeDetailsLayout.setVisibility(View.VISIBLE);
			dateRow.setVisibility(View.GONE);
			repayedNoticeText.setVisibility(View.VISIBLE);
			titleText.setText("还款日期");
			planTimeText.setText(updateTime);
		} else if ("信用卡还款失败".equals(repayState)) {
			// On failure the plan row is hidden and the date row shows repayDate.
			statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ig_card_repay_fail));
			planAccRow.setVisibility(View.GONE);
			pledgeDetailsLayout.setVisibility(View.GONE);
			dateRow.setVisibility(View.VISIBLE);
			repayDateText.setText(repayDate);
		} else if ("抵押借款已还".equals(repayState)) {
			// For a repaid pledge the date row is retitled and shows updateTime.
			statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ig_pledge_is_repayed));
			pledgeDetailsLayout.setVisibility(View.VISIBLE);
			planAccRow.setVisibility(View.GONE);
			repayDateTitle.setText("抵押借款还款时间");
			repayDateText.setText(updateTime);
		}
		statusText.setText(repayState);
	}
	
	
	@Override
	public void onReady() {
		
	}

	
	@Override
	public void onBackPressed() {
		// Only the bill-list entry goes back normally; any other entry returns to the bank list.
		if ("result_from_bil".equals(resultFrom)) {
			super.onBackPressed();
		} else {
			returnToBankList();
		}
	}
	
	/**
	 * Finishing after the start removes this screen from the back stack.
	 */
	private void returnToBankList() {
		Intent intent = new Intent();
		intent.setClass(RepayResultActivity.this, HelpRepayBankListActivity.class);
		startActivity(intent);
		finish();
	}

	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Requests details with repayKey, which only the bill-list path sets.
		case R.id.rl_listitem_pledge_details:
			requestPledgeDetails(repayKey);
			break;

		default:
			break;
		}
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean flag = false;
		
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			// Mirrors onBackPressed so the up arrow and the back key lead to the same place.
			if ("result_from_bil".equals(resultFrom)) {
				finish();
			} else {
				returnToBankList();
			}
			// Returning true marks the up press as handled, so the superclass does not act on it.
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(menuItem);
			break;
		}
		
		return flag;
	}

}
