/*
 * Shows a credit-audit screen that is still in progress, built from a JSON result passed in the
 * launching intent, and lets the user ask the server for a newer status. loadIntentData reads the
 * agent number, user ticket and result JSON. parseJson copies the status and planned finish time
 * into fields, and refreshStatusUi draws them only when the status is the in-review value. The
 * refresh button calls requestRefresh. Given a JSON reply, handleStatus either redraws this screen
 * or forwards the reply to CheckResultOKActivity. The back key and the status button both open
 * IndexActivity and close this screen.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.xqd.IndexActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckResultDoingActivity extends BaseActivity implements OnClickListener {
	private Button navBackButton;
	private Button navRightButton;
	private TextView navTitleView;
	private ImageView auditImage;
	private TextView statusView;
	private TextView planMsgView;
	private Button statusButton;

	/**
	 * Empty defaults mean no JSON read yet. agentNo and userTicket are later replaced by whatever
	 * getStringExtra returns, which can be null.
	 */
	private String status = "";
	private String userTicket = "";
	private String agentNo = "";
	// 预计完成时间
	private String planFinishTime = "";
	/**
	 * Rebuilt on every refreshStatusUi call that sees the in-review status.
	 */
	private String htmlMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_result_doing_view);
		initActionBar();
	}

	private void initActionBar() {
		ActionBar actBar = getSupportActionBar();
		actBar.setDisplayHomeAsUpEnabled(true);
		actBar.setDisplayShowHomeEnabled(false);
		actBar.setIcon((Drawable)null);
		actBar.setTitle("审核结果");
		actBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ationbar_bg));
	}

	@Override
	public void initViews() {
		navBackButton = (Button)findViewById(R.id.Button_nav_back);
		// The layout's own back button is hidden. Leaving the screen goes through the action bar
		// home item or the back key instead.
		navBackButton.setVisibility(View.GONE);	
		navRightButton = (Button) findViewById(R.id.Button_nav_right);
		navRightButton.setOnClickListener(this);
		statusButton = (Button) findViewById(R.id.Button_status);
		statusButton.setOnClickListener(this);
		navRightButton.setText("刷新");
		navRightButton.setVisibility(View.VISIBLE);
		navTitleView = (TextView) findViewById(R.id.TextView_nav_title);
		navTitleView.setText("审核结果");
		auditImage = (ImageView) findViewById(R.id.ImageView_audit_status);
		statusView = (TextView) findViewById(R.id.TextView_status);
		planMsgView = (TextView)findViewById(R.id.TextView_plan_msg);
		// Stays hidden until refreshStatusUi sees the in-review status and fills it.
		planMsgView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button_nav_right:
			requestRefresh();
			break;
		case R.id.Button_status:
			goToIndex();
			break;
		default:
			break;
		}

	}

	private void goToIndex() {
		Intent intent = new Intent(getContext(),IndexActivity.class);
		startActivity(intent);
		// Finishing keeps this screen out of the back stack behind the index page.
		this.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void loadIntentData() {
		agentNo = getIntent().getStringExtra("agentno");
		userTicket = getIntent().getStringExtra("userticket");
		String resultJson = getIntent().getStringExtra("resultJson");
		// Starts as an empty object, so a missing or unparsable resultJson sets no fields and
		// leaves status as "".
		JSONObject resultObj = new JSONObject();
		if (resultJson != null) {
			try {
				resultObj = new JSONObject(resultJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		parseJson(resultObj);
		refreshStatusUi();
	}

	public void parseJson(JSONObject jsonObject) {
		try {
			// The has checks let a partial object keep earlier values. For example, a reply
			// carrying only the status keeps the previous planFinishTime.
			if (jsonObject.has("状态")) {
				status = jsonObject.getString("状态");
			}
			if (jsonObject.has("预计完成时间")) {
				planFinishTime = jsonObject.getString("预计完成时间");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	public void handleStatus(JSONObject jsonObject) {
		try {
			if (jsonObject.has("状态")) {
				String statusName = jsonObject.getString("状态");
				// Only the in-review value keeps the user here; any other status value opens the
				// result page. JSON without the status key is ignored.
				if ("审核中".equals(statusName)) {
					parseJson(jsonObject);
					refreshStatusUi();
				}else {
					openResultPage(jsonObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void openResultPage(JSONObject jsonObject){
		Intent intent = new Intent(this, CheckResultOKActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		// The whole reply is forwarded as a string under the same extra name that loadIntentData
		// reads.
		intent.putExtra("resultJson", jsonObject.toString());
		startActivity(intent);
	}
	
	@Override
	public void refreshStatusUi() {
		// Any other status leaves the views as they were.
		if ("审核中".equals(status)) {
			// With planFinishTime "T", the text reads 预计在【T】审核完成，请您耐心等待。, where the bracketed part
			// is drawn in the given colour by Html.fromHtml.
			htmlMessage = "预计在<font color=\"#d88213\">【" + planFinishTime + "】</font>审核完成，"
			        + "请您耐心等待。";
			auditImage.setBackgroundResource(R.drawable.audit_doing);
			statusView.setText("审核中，请稍候");	
			planMsgView.setVisibility(View.VISIBLE);
			planMsgView.setText(Html.fromHtml(htmlMessage));
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling is skipped and the index
		// page opens instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToIndex();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void requestRefresh() {
		DialogUtils.showProgress(this, "加载中");
		String req = ParamBuilder.getCreditAuditStatusParam(this, agentNo,
				userTicket);
		VolleyNetwork netWork = VolleyNetwork.getInstance(getContext(), getContext().getClass()
				.getName());
		CommonUtils.logMessage("req：" + req);
		netWork.setBaseUrl(Constants.apiUrl);
		// 30 * 1000 ms gives a 30-second request timeout.
		netWork.setTimeoutMs(30 * 1000);
		netWork.sendRequest(req, new SalesAmountResponseListener(this),
				new CheckResultErrorListener(this));
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Unlike the back key, the home item only finishes this screen and does not open the
			// index page.
			this.finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
