/*
 * Displays the result of a card balance query that arrives entirely through intent extras, then
 * returns to IndexActivity. initViews finds the rows and wires the submit button; initData calls
 * bindData, which reads the extras and shows either the success rows or the failure message
 * depending on queryStatus. The back key is disabled, so the submit button is the only way out,
 * and it starts IndexActivity before finishing this screen.
 */
package com.prilalix.index.swipe;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.xqd.IndexActivity;

public class QueryRsultActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * 卡号
	 */
	private TextView cardNoView;
	/**
	 * 金额
	 */
	private TextView balanceView;
	/**
	 * 状态
	 */
	private TextView statusView;
	/**
	 * 失败原因
	 */
	private TextView msgView;
	/**
	 * 备注
	 */
	private TextView markView;
	/**
	 * 提交按钮
	 */
	private Button submitButton;

	/**
	 * Row containers that bindData shows or hides as a unit, depending on the query outcome and on
	 * whether a mark is present.
	 */
	private RelativeLayout msgLayout;
	private RelativeLayout balanceLayout;
	private RelativeLayout cardNoLayout;
	private RelativeLayout markLayout;

	private ImageView statusIcon;

	/**
	 * Filled from the extra spelled "blance"; the sender must use that exact key.
	 */
	private String balance;

	/**
	 * 卡号
	 */
	private String cardNo;
	/**
	 * 备注
	 */
	private String mark;
	/**
	 * 查询失败原因
	 */
	private String resMsg;
	/**
	 * 查询状态
	 */
	private boolean queryStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_result);
	}

	private void setupActionBar() {
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle(R.string.app_name);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * Left empty so the back key does nothing; the user leaves only through the submit button.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void initViews() {
		setupActionBar();
		cardNoView = (TextView) findViewById(R.id.tv_query_card_content);
		balanceView = (TextView) findViewById(R.id.tv_query_blance_content);
		markView = (TextView) findViewById(R.id.tv_query_mark_content);
		statusView = (TextView) findViewById(R.id.tv_query_status);
		msgView = (TextView) findViewById(R.id.tv_query_msg_content);
		submitButton = (Button) findViewById(R.id.btn_submit);
		statusIcon = (ImageView) findViewById(R.id.iv_query_status);

		markLayout = (RelativeLayout) findViewById(R.id.rl_mark);
		msgLayout = (RelativeLayout) findViewById(R.id.rl_query_msg);
		cardNoLayout = (RelativeLayout) findViewById(R.id.rl_card_no);
		balanceLayout = (RelativeLayout) findViewById(R.id.rl_blance);
		submitButton.setOnClickListener(this);
	}

	/**
	 * On success it shows the balance followed by " 元", and the card number with every "f"
	 * removed. On failure it hides the balance and card rows and shows resMsg with the failure
	 * icon. The mark row is shown only when mark is non-empty.
	 */
	@Override
	public void bindData() {
		balance = getIntent().getStringExtra("blance");
		mark = getIntent().getStringExtra("mark");
		cardNo = getIntent().getStringExtra("cardNo");
		resMsg = getIntent().getStringExtra("resMsg");
		queryStatus = getIntent().getBooleanExtra("queryStatus", false);
		CommonUtils.logMessage("blance = " + balance);
		CommonUtils.logMessage("mark = " + mark);
		CommonUtils.logMessage("cardNo = " + cardNo);
		CommonUtils.logMessage("resMsg = " + resMsg);
		CommonUtils.logMessage("queryStatus = " + queryStatus);
		if (queryStatus) {

			balanceView.setText(balance + " 元");
			// Removes every "f" from the card number, for example "6222ffff" becomes "6222".
			if (cardNo != null&&cardNo.contains("f")) {
				cardNo = cardNo.replace("f", "");
			}
			cardNoView.setText(cardNo);
			statusView.setText("查询余额成功");
			msgLayout.setVisibility(View.GONE);
			balanceLayout.setVisibility(View.VISIBLE);
			cardNoLayout.setVisibility(View.VISIBLE);
		} else {
			cardNoView.setText(cardNo);
			statusView.setText("查询余额失败");
			msgView.setText(resMsg);
			msgLayout.setVisibility(View.VISIBLE);
			balanceLayout.setVisibility(View.GONE);
			cardNoLayout.setVisibility(View.GONE);
			// The icon is changed only on failure; on success the layout's default image stays.
			statusIcon.setBackgroundResource(R.drawable.query_fail);
		}
		if (mark == null || "".equals(mark)) {
			markLayout.setVisibility(View.GONE);
		} else {
			markView.setText(mark);
			markLayout.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void initData() {
		bindData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			returnToIndex();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts IndexActivity and then finishes this screen so it is not left on the back stack.
	 */
	private void returnToIndex() {
		Intent intent = new Intent(QueryRsultActivity.this, IndexActivity.class);
		startActivity(intent);
		finish();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
