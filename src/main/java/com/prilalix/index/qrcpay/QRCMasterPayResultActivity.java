/*
 * Runs the screen that submits a scanned-code payment and shows its outcome. onCreate reads the
 * amount, pay type and scanned code from the intent and the user's credentials from preferences,
 * then fires the pay request for the JD, WeChat or Alipay branch that payType selects. The screen
 * starts in a pending state that starts a background ProgressLoopRunnable thread. The response
 * handlers move the screen to success or failure, start a further polling thread, or ask the user
 * to confirm revoking a still-pending order. A single requestId ties the pay, status and revoke
 * requests together, and the flags polling, active and resultShown are shared between the UI, the
 * handlers and the background threads.
 */
package com.prilalix.index.qrcpay;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.swipe.InpuntAmountActivity;
import com.prilalix.widget.RoundProgressBar;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易结果显示
 */
public class QRCMasterPayResultActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Assigned in setupActionBar. The state methods toggle its home-up arrow, so it must be set
	 * before setupViews runs.
	 */
	private android.support.v7.app.ActionBar actionBar;
	private TextView amountView;
	private TextView failView;
	private TextView orderView;
	private TextView userNameView;
	private LinearLayout orderLayout;
	private Button completeButton;
	private Button cancelButton;
	private ImageView statusIcon;
	RelativeLayout netErrorLayout;
	private TextView netErrorTimeView;
	private TextView statusTitleView;
	private ImageView qianView;
	RoundProgressBar progressBar;
	int retryCount;
	int pollCount;
	/**
	 * Marks a running ProgressLoopRunnable thread. It is set only by startPolling and cleared by
	 * onPaySuccess, onPayFailed and handleJdResponse's failure branch. It is volatile because a
	 * thread other than the UI thread is started around it.
	 */
	volatile boolean polling = false;

	// status
	private boolean resultShown = false;
	String errorMessage = "";
	private String orderNoOutput = "";// 订单号
	/**
	 * Cleared once a final result is shown (onPaySuccess, onPayFailed) and in onDestroy. It is
	 * volatile so a change is visible across threads.
	 */
	volatile boolean active = true;
	/**
	 * Set to true by the one-off status queries and by an unrecognised revoke result.
	 */
	boolean loading = false;// 显示加载框
	private String orderStatus = "";
	private String amount;// 支付金额
	private String userCode;// 商户用户编码
	private String userName;// 商户用户姓名
	private String userTicket;// token
	private String merchantId;// 商户编号
	/**
	 * A fresh UUID for each screen instance, created in initData. The pay, status and revoke
	 * requests all send it, so they all refer to the same order.
	 */
	private String requestId; // 订单号
	private String payType; // 支付类型
	private String rate, cycle;
	private String orderNo; // 二维码解析返回结果
	/**
	 * Bound to the main looper, so messages sent from network callbacks or worker threads are
	 * handled on the UI thread.
	 */
	Handler uiHandler = new ResultHandler(this, Looper.getMainLooper());

	/**
	 * The repeated-status variant for JD. Without a connection, no request is built: uiHandler
	 * gets message -2 and the method returns. The response goes to JdPayQueryListener, and errors
	 * go to MasterResultErrorIgnoreListener.
	 */
	private void queryJdPayStatus() {
		if (!CommonUtils.isNetworkConnected(this)) {
			uiHandler.sendEmptyMessage(-2);
			return;
		}

		String req = ParamBuilder.getJdPayStatusParam(this, requestId,
				userCode, userTicket, orderNo);
		VolleyNetwork network = VolleyNetwork.getInstance(this,
				this.getClass().getName());

		CommonUtils.logMessage("requestJDPayStatus() req：" + req);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(req, new JdPayQueryListener(QRCMasterPayResultActivity.this),
				new MasterResultErrorIgnoreListener(QRCMasterPayResultActivity.this));
	}

	/**
	 * The user-triggered variant, reached from the cancel button through queryStatusOnce. It
	 * raises loading and shows a progress dialog before sending, and it uses a different listener
	 * pair from the polled query.
	 */
	private void queryJdPayStatusOnce() {
		loading = true;
		DialogUtils.showProgress(getActivity(), "加载中");
		String req = ParamBuilder.getJdPayStatusParam(this, requestId,
				userCode, userTicket, orderNo);
		VolleyNetwork network = VolleyNetwork.getInstance(this,
				this.getClass().getName());
		CommonUtils.logMessage("requestJDPayStatusOne() req：" + req);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(req, new MasterResultResponseListener(QRCMasterPayResultActivity.this),
				new MasterResultErrorResetListener(QRCMasterPayResultActivity.this));
	}

	/**
	 * The WeChat status query used by queryStatus. Its request carries both requestId and the
	 * scanned orderNo.
	 */
	private void queryWeixinPayStatus() {

		String req = ParamBuilder.getWechatPayStatusParam(this, requestId,
				userCode, userTicket, orderNo);
		VolleyNetwork network = VolleyNetwork.getInstance(this,
				this.getClass().getName());
		CommonUtils.logMessage("req：" + req);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(req, new ResultStatusListener(QRCMasterPayResultActivity.this),
				new ResultStatusErrorListener(QRCMasterPayResultActivity.this));

	}

	private void queryWeixinPayStatusOnce() {
		loading = true;
		DialogUtils.showProgress(getActivity(), "加载中");
		String req = ParamBuilder.getWechatPayStatusParam(this, requestId,
				userCode, userTicket, orderNo);
		VolleyNetwork network = VolleyNetwork.getInstance(this,
				this.getClass().getName());
		CommonUtils.logMessage("req：" + req);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(req, new ResultForcedListener(this),
				new ResultForcedErrorListener(this));
	}

	/**
	 * The Alipay status request is keyed only by requestId and the user credentials; unlike the JD
	 * and WeChat queries, the scanned orderNo is not sent.
	 */
	private void queryAliPayStatus() {
		if (!CommonUtils.isNetworkConnected(this)) {
			uiHandler.sendEmptyMessage(-2);
			return;
		}
		String req = ParamBuilder.getAlipayScanStatusParam(this, requestId,
				userCode, userTicket);
		VolleyNetwork network = VolleyNetwork.getInstance(this,
				this.getClass().getName());
		CommonUtils.logMessage("requestAliPayStatus() req：" + req);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(req, new JdPayStatusListener(QRCMasterPayResultActivity.this),
				new JdPayStatusErrorListener(QRCMasterPayResultActivity.this));
	}

	private void queryAliPayStatusOnce() {
		loading = true;
		DialogUtils.showProgress(getActivity(), "加载中");
		String req = ParamBuilder.getAlipayScanStatusParam(this, requestId,
				userCode, userTicket);
		VolleyNetwork network = VolleyNetwork.getInstance(this,
				this.getClass().getName());
		CommonUtils.logMessage("requestAliPayStatusOne() req：" + req);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(req, new JdPayForcedListener(QRCMasterPayResultActivity.this),
				new JdPayForcedErrorListener(QRCMasterPayResultActivity.this));
	}

	/**
	 * The cancel request is shared by all three pay types. The extraInfo label chosen by payType
	 * tells them apart. If payType matches none of the three keys, the method returns without
	 * sending anything. ResultUpdateListener receives the reply.
	 */
	final void revokeOrder() {
		DialogUtils.showProgress(getActivity(), "加载中");
		String extraInfo = "";
		if (Constants.jdPayKey.equals(payType)) {
			extraInfo = "京东被扫支付";
		} else if (Constants.weixinPayKey.equals(payType)) {
			extraInfo = "主动支付";
		} else if (Constants.aliPayKey.equals(payType)) {
			extraInfo = "支付宝_用户被扫支付";
		}
		if (TextUtils.isEmpty(extraInfo)) {
			return;
		}
		String req = ParamBuilder.getWechatScanCancelParam(this, userCode, userTicket, requestId, extraInfo);
		VolleyNetwork network = VolleyNetwork.getInstance(this,
				this.getClass().getName());
		CommonUtils.logMessage("req：" + req);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(req, new ResultUpdateListener(this),
				new ResultFailListener(this));
	}

	/**
	 * Shown after a successful revoke, from handleRevokeResponse. Its only button hands control to
	 * ResultRefreshCallback.
	 */
	private void showRevokeTip() {
		DialogUtils.showAlert(this, null, "撤销成功,如果顾客已经支付成功，货款将退回账户",
				"确认", null, new ResultRefreshCallback(this), false);
	}

	/**
	 * Used whenever the user leaves from a final state. It raises the static resetAmount flag on
	 * InpuntAmountActivity before finishing this screen.
	 */
	final void closeResult() {
		InpuntAmountActivity.resetAmount = true;
		finish();
	}

	final void showNetworkError() {
		Toast.makeText(this, "网络连接不可用，请检测网络", Toast.LENGTH_SHORT).show();
	}

	private void setupActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle("交易结果");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * The initial state. resultShown is false and the home arrow is hidden, so onKeyUp and
	 * onOptionsItemSelected block leaving. Only the cancel button and the progress ring stay
	 * visible. startPolling runs here, so the progress thread begins during setupViews.
	 */
	private void showPendingState() {
		resultShown = false;
		actionBar.setDisplayHomeAsUpEnabled(false);
		completeButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		statusIcon.setVisibility(View.GONE);
		failView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		qianView.setVisibility(View.VISIBLE);
		startPolling();
		netErrorLayout.setVisibility(View.GONE);
	}

	/**
	 * The final success state. It flips resultShown so navigation is allowed again, sets the
	 * complete button text that onClick checks for, and records payType as the user's last-used
	 * method.
	 */
	private void showSuccessState() {
		netErrorLayout.setVisibility(View.GONE);
		actionBar.setDisplayHomeAsUpEnabled(true);
		resultShown = true;
		statusIcon.setVisibility(View.VISIBLE);
		completeButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		failView.setVisibility(View.INVISIBLE);
		completeButton.setText("继续收款");
		statusTitleView.setText("交易成功");
		statusIcon.setBackgroundResource(R.drawable.weixinpay_suc);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.GONE);
		qianView.setVisibility(View.GONE);
		saveLastPayType();
	}

	//保存默认支付
	private void saveLastPayType() {
		// This local userCode shadows the field and is read under the key held in
		// R.string.user_code. Each stored key is the pay-type resource string with that code
		// appended, so every user keeps their own default.
		String userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code), "");
		if (Constants.jdPayKey.equals(payType)) {
			PrefsUtils.putStringPref(this, getString(R.string.last_jd_pay_default)+userCode, Constants.jdPayKey);
		} else if (Constants.weixinPayKey.equals(payType)) {
			PrefsUtils.putStringPref(this, getString(R.string.last_weixin_pay_default)+userCode, Constants.weixinPayKey);
		} else if (Constants.aliPayKey.equals(payType)) {
			PrefsUtils.putStringPref(this, getString(R.string.last_ali_pay_default)+userCode, Constants.aliPayKey);
		}

	}

	/**
	 * The final failure state. failView shows errorMessage, which the response handlers fill from
	 * the "显示错误信息" field, and handleRevokeResponse clears it to empty.
	 */
	final void showFailState() {
		netErrorLayout.setVisibility(View.GONE);
		actionBar.setDisplayHomeAsUpEnabled(true);

		resultShown = true;
		statusIcon.setVisibility(View.VISIBLE);
		completeButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		failView.setVisibility(View.VISIBLE);
		failView.setText(errorMessage);
		completeButton.setText("继续收款");
		statusTitleView.setText("交易失败");
		statusIcon.setBackgroundResource(R.drawable.weixinpay_fial);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.GONE);
		qianView.setVisibility(View.GONE);
	}

	private void startPolling() {
		// The check-and-set means repeated calls while polling is true start no second thread. A
		// new thread starts only after a final result has cleared the flag.
		if (!polling) {
			polling = true;
			new Thread(new ProgressLoopRunnable(this)).start();
		}
	}

	/**
	 * Called when a one-off status query still finds the order pending. ResultCloseCallback
	 * handles the confirm button.
	 */
	private void confirmRevoke() {
		DialogUtils.showAlert(this, null, "点击确认将会撤销该笔交易", "确认", "取消", new ResultCloseCallback(this), true);
	}

	/**
	 * Dispatches the polled status query by payType. An unknown payType sends nothing, so no
	 * response handler runs.
	 */
	final void queryStatus() {
		if (Constants.jdPayKey.equals(payType)) {
			queryJdPayStatus();
		} else if (Constants.weixinPayKey.equals(payType)) {
			queryWeixinPayStatus();
		} else if (Constants.aliPayKey.equals(payType)) {
			queryAliPayStatus();
		}

	}

	/**
	 * The one-off counterpart of queryStatus, triggered by the cancel button.
	 */
	private void queryStatusOnce() {
		if (Constants.jdPayKey.equals(payType)) {
			queryJdPayStatusOnce();
		} else if (Constants.weixinPayKey.equals(payType)) {
			queryWeixinPayStatusOnce();
		} else if (Constants.aliPayKey.equals(payType)) {
			queryAliPayStatusOnce();
		}
	}

	// 按支付类型发起支付
	private void submitPay() {
		// Called once from onCreate, after initData and setupViews. An unknown payType sends no
		// request and leaves the screen pending.
		CommonUtils.logMessage("pay type = " + payType);
		if (Constants.jdPayKey.equals(payType)) {
			requestJdPay();
		} else if (Constants.weixinPayKey.equals(payType)) {
			requestWeixinPay();
		} else if (Constants.aliPayKey.equals(payType)) {
			requestAliPay2();
		}

	}

	// status response
	public void handleJdResponse(JSONObject data) {
		String result = "";
		String message = "";
		try {
			// getString throws on a missing key. The fields read before it keep their new values,
			// the rest keep their old ones, and the order row is shown only if all five keys are
			// present.
			result = data.getString("结果");
			orderStatus = data.getString("订单状态");
			message = data.getString("结果描述");
			errorMessage = data.getString("显示错误信息");
			orderNoOutput = data.getString("订单号_输出");

			orderLayout.setVisibility(View.VISIBLE);
			orderView.setText(orderNoOutput);

			CommonUtils.logMessage("JD 结果 = " + result);
			CommonUtils.logMessage("JD 订单状态 = " + orderStatus);
			CommonUtils.logMessage("JD 结果描述 = " + message);
			CommonUtils.logMessage("JD 显示出错信息 = " + errorMessage);
			CommonUtils.logMessage("JD 订单号  = " + orderNoOutput);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// The decision table works like this. result "1" with status "0" starts another poll
		// thread. Status "-1" fails. Status "1" succeeds only with a non-empty output order
		// number. For example, result "1", status "1" and order number "" counts as a failure.
		if ("1".equals(result)) {
			if ("0".equals(orderStatus)) {// 交易中
				startLoadingThread();
			} else if ("-1".equals(orderStatus)) {// 失败
				onPayFailed();
			} else if ("1".equals(orderStatus) && !"".equals(orderNoOutput)) {
				// 成功
				onPaySuccess(orderStatus);
			} else {
				onPayFailed();
			}
		} else {
			// Any result other than "1" ends as a failure, including "" when the first key was
			// missing. Only "-1" also toasts the server's description.
			if ("-1".equals(result)) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			// 失败
			polling = false;
			onPayFailed();
		}
	}

	// status response
	public void handleStatusResponse(JSONObject data, boolean isNeedReverse) {
		String result = "";
		// This local orderStatus shadows the field, which keeps the last JD status.
		String orderStatus = "";
		String error = "";

		try {
			result = data.getString("结果");
			error = data.optString("结果描述");
			errorMessage = data.getString("显示错误信息");
			orderStatus = data.getString("订单状态");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// result is checked before orderStatus, so a "-1" result fails even when the status says
		// paid. optString leaves error empty when the description is missing, and then no toast is
		// shown.
		if ("-1".equals(result)) {// 失败
			if (!TextUtils.isEmpty(error))
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			onPayFailed();
		} else if ("-1".equals(orderStatus)) {// 失败
			onPayFailed();
		} else if ("1".equals(orderStatus)) {
			// 成功
			onPaySuccess(orderStatus);
		} else {
			// 状态仍为处理中
			if (isNeedReverse) { //需要确认是否撤销
				confirmRevoke();
			}
		}
	}

	// status response
	public void onPaySuccess(String status) {
		// Clearing active and polling before the view switch marks the screen final for the
		// background threads.
		active = false;
		polling = false;
		showSuccessState();
		// 统计支付成功
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("费率", this.rate);
		m.put("结算周期", this.cycle);

		// The event value is the amount truncated to an int, so "12.50" is reported as 12. The
		// amount extra must parse as a float, or parseFloat throws.
		MobclickAgent.onEvent(this, "weichat_pay_amount_suc", m,
				(int) Float.parseFloat(this.amount));
	}

	public void handleRevokeResponse(JSONObject data) {
		try {
			String result = data.getString("结果");
			String falseReason = data.getString("结果描述");
			// errorMessage is cleared before either failure path, so showFailState shows an empty
			// reason after a revoke reply.
			errorMessage = "";
			if ("1".equals(result)) {
				onPayFailed();
				showRevokeTip();
			} else if ("-1".equals(result)) {
				Toast.makeText(this, falseReason, Toast.LENGTH_SHORT).show();
				onPayFailed();
			} else {
				// For a result other than "1" or "-1", the screen stays pending and only the
				// description is toasted.
				loading = true;
				Toast.makeText(this, falseReason, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void loadData() {
	}

	@Override
	public void initData() {
		// All values come from the intent extras and from preferences read once here. requestId is
		// regenerated on every creation, so a recreated screen starts a new order id.
		amount = this.getIntent().getStringExtra("amount");
		payType = this.getIntent().getStringExtra(Constants.typePayKey);
		rate = this.getIntent().getStringExtra("rate");
		cycle = this.getIntent().getStringExtra("cycle");
		orderNo = this.getIntent().getStringExtra(Constants.qrcResultKey);
		merchantId = "YOUR_MERCHANT_ID";
		userCode = PrefsUtils.getStringPref(this, "user_code", "");
		userName = PrefsUtils.getStringPref(this, "user_name", "");
		userTicket = PrefsUtils.getStringPref(this, "user_ticket", "");
		requestId = UUID.randomUUID().toString();
	}

	public void setupViews() {
		statusTitleView = (TextView) findViewById(R.id.tv_status_title);
		statusTitleView.setText("交易处理中");
		amountView = (TextView) findViewById(R.id.tv_amount);
		statusIcon = (ImageView) findViewById(R.id.iv_status);
		failView = (TextView) findViewById(R.id.tv_pay_fail);
		completeButton = (Button) findViewById(R.id.btn_complete);
		cancelButton = (Button) findViewById(io.rong.imkit.R.id.btn_cancel);
		netErrorLayout = (RelativeLayout) findViewById(R.id.rl_weichat_status_neterror_expalin);
		netErrorTimeView = (TextView) findViewById(R.id.tv_weichat_status__neterror_expalin_time);
		orderView = (TextView) findViewById(R.id.tv_order);
		userNameView = (TextView) findViewById(R.id.tv_userName);
		orderLayout = (LinearLayout) findViewById(R.id.ll_order);
		completeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		netErrorTimeView.setOnClickListener(this);
		// This local userName shadows the field. The merchant name is stored under the user-code
		// resource string with "merchan_name" appended.
		String userName = PrefsUtils.getStringPref(
				QRCMasterPayResultActivity.this,
				getString(R.string.user_code) + "merchan_name", "");
		userNameView.setText(userName);
		amountView.setText("￥" + this.amount);
		progressBar = (RoundProgressBar) findViewById(R.id.iv_swipe_frame);
		qianView = (ImageView) findViewById(R.id.iv_qian);
		// This must come last: showPendingState touches the views found above and the actionBar
		// set earlier.
		showPendingState();
	}

	// status response
	public void startLoadingThread() {
		CommonUtils.logMessage("pay_loding");
		// Starts a ResultPollThread each time a JD status reply says the order is still in
		// progress.
		new ResultPollThread(QRCMasterPayResultActivity.this).start();
	}

	/**
	 * Shared failure exit for all handlers. It clears both flags before switching to the failure
	 * view.
	 */
	public void onPayFailed() {
		active = false;
		polling = false;
		showFailState();
	}

	// 京东被扫支付，订单状态：0支付中，-1支付失败，1支付成功
	public void requestJdPay() {

		// The JD pay request. It also sends the current network type from CommonUtils, and
		// ResultQueryListener receives the reply.
		if (!CommonUtils.isNetworkConnected(this)) {
			uiHandler.sendEmptyMessage(-2);
			return;
		}
		String systemType = CommonUtils.getNetworkType(QRCMasterPayResultActivity.this);
		String req = ParamBuilder.getJdWalletPassiveScanParam(this, requestId,
				amount, userCode, userTicket, orderNo, systemType);
		VolleyNetwork network = VolleyNetwork.getInstance(this,
				this.getClass().getName());
		CommonUtils.logMessage("requestJDPay() req：" + req);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(req, new ResultQueryListener(QRCMasterPayResultActivity.this),
				new ResultQueryErrorListener(QRCMasterPayResultActivity.this));
	}

	public void requestWeixinPay() {
		if (!CommonUtils.isNetworkConnected(this)) {
			uiHandler.sendEmptyMessage(-2);
			return;
		}
		String systemType = CommonUtils.getNetworkType(QRCMasterPayResultActivity.this);
		// The WeChat pay request is the only one that sends merchantId and userName.
		String req = ParamBuilder.getWechatScanPayParam(this, merchantId,
				requestId, amount, userCode, userName, userTicket, orderNo,
				systemType);
		VolleyNetwork network = VolleyNetwork.getInstance(this,
				this.getClass().getName());
		CommonUtils.logMessage("req：" + req);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(req, new AliPayResponseListener(QRCMasterPayResultActivity.this),
				new AliPayErrorListener(QRCMasterPayResultActivity.this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_complete) {
			// The complete button acts only when its text is "继续收款", which both final states set.
			String action = ((Button) v).getText().toString();
			if ("继续收款".equals(action)) {
				closeResult();
			}
		} else if (v.getId() == R.id.tv_weichat_status__neterror_expalin_time) {
			startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		} else if (v.getId() == io.rong.imkit.R.id.btn_cancel) {
			// While pending, cancel runs a one-off status query rather than a revoke. A
			// still-pending reply then leads to confirmRevoke through handleStatusResponse.
			queryStatusOnce();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xqd_qrc_pay_result);
		// The order matters. initData fills the fields that setupViews displays, and
		// setupActionBar must run before setupViews because showPendingState uses actionBar.
		// submitPay needs requestId and the credentials.
		initData();
		setupActionBar();
		setupViews();
		submitPay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing active on destroy marks the screen finished, in the same way a final result
		// does.
		active = false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While no final result is shown, back is consumed and ignored. After a result,
			// closeResult finishes the screen and the event still reaches super.
			if (!resultShown) {
				return true;
			}
			closeResult();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home is ignored until a result is shown, yet the item still counts as handled.
			if (resultShown) {
				closeResult();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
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
	protected void onStop() {
		super.onStop();
	}

	public void requestAliPay2() {
		if (!CommonUtils.isNetworkConnected(this)) {
			uiHandler.sendEmptyMessage(-2);
			return;
		}
		String systemType = CommonUtils.getNetworkType(QRCMasterPayResultActivity.this);
		String req = ParamBuilder.getAlipayScanPayParam(this, requestId,
				amount, userCode, userTicket, orderNo, systemType);
		CommonUtils.logMessage("requestAliPay() req：" + req);
		VolleyNetwork network = VolleyNetwork.getInstance(this,
				this.getClass().getName());
		network.setBaseUrl(Constants.apiUrl);
		// The Alipay pay request waits up to 60 seconds, twice the 30-second timeout used by every
		// other request here.
		network.setTimeoutMs(60000);
		network.sendRequest(req, new AliPayResponseListener(QRCMasterPayResultActivity.this),
				new AliPayErrorListener(QRCMasterPayResultActivity.this));

	}

}
