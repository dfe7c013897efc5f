/*
 * Shows a payment QR code for an amount and pay type taken from the intent, then tracks that
 * payment. setupViews reads the extras and requests the code from the JD or WeChat endpoint. The
 * network listeners, payHandler and the poll thread exchange results through package-private
 * fields such as qrContent, tradeNo, errorMessage, qrBusy and polling. Back, home, the switch
 * button and onStop turn polling off, while a declined or offline cancel and onStart turn it back
 * on. A second handler slides a settlement prompt in and out.
 */
package com.prilalix.index.qrcpay;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.twodimcode.camera.QRCodeInit;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

/**
 *二维码收款
 */
public class QRCodePayActivity2 extends BaseActivity implements View.OnClickListener{

	/**
	 * Side length in pixels of both the generated bitmap and the image view, so the code fills the
	 * view at 600 by 600.
	 */
	private final int qrCodeSize = 600; // 二维码大小
	String amount = "";// 交易金额
	private TextView amountView;
	private TextView messageView;//二维码收款使用指南
	ImageView qrCodeView;//二维码
	String payType;//二维码类型
	private String userCode = "";//商户号
	private String userTicket = "";// 票据
	private LinearLayout switchLayout;
	private String cycle="";//结算周期
	private String rate="";//费率
	/**
	 * Sent with cancel and status queries. onStart restarts polling only when it is non-empty.
	 */
	String tradeNo="";//商户订单号
	/**
	 * Cleared by back, home, the switch button, onStop and onDestroy; set again when a cancel is
	 * declined or cannot be sent, and by onStart when onStop cleared it.
	 */
	volatile boolean polling = true;// 控制轮询
	/**
	 * onStart turns polling back on only if this is true and tradeNo is non-empty.
	 */
	private boolean resumePolling;// onStop时是否正在轮询
	/**
	 * A tap on the code asks for a new one only while this is false; the request error paths and
	 * the offline paths reset it.
	 */
	boolean qrBusy = false;//二维码生成标识

	/**
	 * True only while the prompt sits hidden and idle; a tap slides it out only then.
	 */
	boolean promptReady;
	TextView promptView;
	private final float promptScale = 0.87f;
	Handler promptHandler;
	boolean cancelOnExit = true;

	String qrContent = "";//二维码内容
	String errorMessage = "";//异常消息

	/**
	 * Created with the field, so it exists before setupViews sends the first request and can
	 * receive the numeric messages posted by the listeners and the cancel paths.
	 */
	Handler payHandler = new PayHandler(this);

	/**
	 *将当前支付类型的最后支付方式记为二维码收款
	 */
	final void saveLastPayType() {
		// The pref key is the stored name plus this user code, so each merchant keeps its own
		// default. Any pay type other than JD or WeChat writes nothing.
		String userCode = PrefsUtils.getStringPref(QRCodePayActivity2.this,
				getString(R.string.user_code), "");

		if (Constants.jdPayKey.equals(payType)) {// 京东
			PrefsUtils.putStringPref(QRCodePayActivity2.this,
					getString(R.string.last_jd_pay_default) + userCode,
					Constants.qrCodePayKey);
		} else if (Constants.weixinPayKey.equals(payType)) {// 微信
			PrefsUtils.putStringPref(QRCodePayActivity2.this,
					getString(R.string.last_weixin_pay_default) + userCode,
					Constants.qrCodePayKey);
		}
	}

	/**
	 *设置二维码图片大小
	 */
	private void setQrSize() {
		// The existing params are changed in place. This runs from setupViews before the first
		// layout pass, so the new size is used when the view is first laid out.
		ViewGroup.LayoutParams params = qrCodeView.getLayoutParams();
		params.height = qrCodeSize;
		params.width = qrCodeSize;
	}

	/**
	 *设置使用指南及结算方式提示
	 */
	private void updateHint() {
		// 更新提示语
		if (Constants.jdPayKey.equals(payType)) {
			messageView.setText("使用指南：使用京东钱包扫描该二维码");
			cycle = PrefsUtils.getStringPref(QRCodePayActivity2.this,
					getString(R.string.jd_cycle), "");
			rate = PrefsUtils.getStringPref(QRCodePayActivity2.this,
					getString(R.string.jd_rate), "");
		} else if (Constants.weixinPayKey.equals(payType)) {
			messageView.setText("使用指南：微信首页右上角+，点击“扫一扫”");
			cycle = PrefsUtils.getStringPref(QRCodePayActivity2.this,
					getString(R.string.weichat_cycle), "");
			rate = PrefsUtils.getStringPref(QRCodePayActivity2.this,
					getString(R.string.weichat_rate), "");
		}
		// For any other pay type, cycle, rate and the guide text keep their previous values, but
		// the prompt text is still rewritten.
		promptView.setText("结算方式：" + cycle + "到账，" + rate + "费率");
	}

	/**
	 * 获取二维码
	 */
	private void requestQrCode() {
		// A pay type other than JD or WeChat, including null, sends nothing and leaves qrBusy as
		// it is.
		if (Constants.jdPayKey.equals(payType)) {
			// 请求京东主扫二维码
			requestJdQrCode();
		} else if (Constants.weixinPayKey.equals(payType)) {
			// 请求微信二维码
			requestWeixinQrCode();
		}
	}

	/**
	 * 提交交易
	 */
	private void requestJdQrCode() {
		if (CommonUtils.isNetworkConnected(QRCodePayActivity2.this)) {
			DialogUtils.showProgressWithCancel(QRCodePayActivity2.this,
					"正在生成二维码，请稍等...", false, false, null);

			String params = ParamBuilder.getJdQrParam(QRCodePayActivity2.this,
					userCode, amount, userTicket,
					CommonUtils.buildDeviceInfoJson(QRCodePayActivity2.this));

			// The network helper is fetched per call under this class's name. Its base URL and a
			// 30000 ms timeout are set again before each send.
			VolleyNetwork vn = VolleyNetwork
					.getInstance(QRCodePayActivity2.this, getClass()
							.getName());
			CommonUtils.logMessage("getJDQRCodeUrl req");
			vn.setBaseUrl(Constants.apiUrl);
			vn.setTimeoutMs(30000);
			vn.sendRequest(params, new CreateOrderListener(QRCodePayActivity2.this), new CreateOrderErrorListener(QRCodePayActivity2.this));
		} else {
			// Offline, no request is made. The result matches a failed request: error text stored,
			// qrBusy cleared, message 3 posted.
			errorMessage = "网络连接不可用，请稍后重试";
			qrBusy = false;
			payHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * 撤销交易。
	 */
	final void cancelPay() {
		DialogUtils.showProgress(QRCodePayActivity2.this, "撤销中...");

		// tt labels the channel in the cancel request and stays empty for any other pay type.
		String tt = "";
		if (Constants.jdPayKey.equals(payType)) {
			tt = "京东主扫支付";
		} else if (Constants.weixinPayKey.equals(payType)) {
			tt = "微信二维码支付";
		}

		// Both channels use the same cancel parameter builder and are told apart only by tt. The
		// reply goes to PayStatusListener.
		String params = ParamBuilder.getWechatScanCancelParam(
				QRCodePayActivity2.this, userCode, userTicket, tradeNo, tt);

		VolleyNetwork vn = VolleyNetwork.getInstance(QRCodePayActivity2.this,
				getClass().getName());
		CommonUtils.logMessage("req");
		vn.setBaseUrl(Constants.apiUrl);
		vn.setTimeoutMs(30000);
		vn.sendRequest(params, new PayStatusListener(this), new PayStatusErrorListener(this));
	}

	/**
	 * 查询微信和京东支付状态
	 */
	final void queryPayStatus() {
		// Sends at most one status query per call. Unlike the code and cancel requests, no
		// progress dialog is shown and the network is not checked first.
		if (Constants.jdPayKey.equals(payType)) {
			queryJdStatus();
		} else if (Constants.weixinPayKey.equals(payType)) {
			queryWeixinStatus();
		}
	}

	/**
	 * 获取微信二维码内容
	 */
	private void requestWeixinQrCode() {
		if (CommonUtils.isNetworkConnected(QRCodePayActivity2.this)) {
			DialogUtils.showProgressWithCancel(QRCodePayActivity2.this,
					"正在生成二维码，请稍等...", false, false, null);

			String params = ParamBuilder.getWechatQrParam(
					QRCodePayActivity2.this, userCode, amount, userTicket,
					CommonUtils.buildDeviceInfoJson(QRCodePayActivity2.this));

			VolleyNetwork vn = VolleyNetwork
					.getInstance(QRCodePayActivity2.this, getClass()
							.getName());
			CommonUtils.logMessage("getWeiXinQRCodeUrl req");
			vn.setBaseUrl(Constants.apiUrl);
			vn.setTimeoutMs(30000);
			// Failures go to JdQrUrlErrorListener, which closes the dialog, clears qrBusy and
			// posts message 3.
			vn.sendRequest(params, new RetryOrderListener(this), new JdQrUrlErrorListener(this));
		} else {
			errorMessage = "网络连接不可用，请稍后重试";
			qrBusy = false;
			payHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * 查询微信结果，是否完成交易
	 */
	private void queryWeixinStatus() {

		String params = ParamBuilder.getWechatScanQueryParam(
				QRCodePayActivity2.this, userCode, userTicket, tradeNo);
		VolleyNetwork vn = VolleyNetwork.getInstance(QRCodePayActivity2.this,
				getClass().getName());
		CommonUtils.logMessage("req");
		vn.setBaseUrl(Constants.apiUrl);
		vn.setTimeoutMs(30000);
		// WeixinQueryErrorListener ignores failures, so an unreachable server changes no state
		// here.
		vn.sendRequest(params, new WeixinQueryResponseListener(this), new WeixinQueryErrorListener(this));
	}

	/**
	 * 查询京东支付结果
	 */
	private void queryJdStatus() {
		String params = ParamBuilder.getJdScanStatusParam(
				QRCodePayActivity2.this, userCode, userTicket, tradeNo);

		VolleyNetwork vn = VolleyNetwork.getInstance(QRCodePayActivity2.this,
				getClass().getName());
		CommonUtils.logMessage("QRCodePayStatus req");
		vn.setBaseUrl(Constants.apiUrl);
		vn.setTimeoutMs(30000);
		// Replies map 结果 "1" to message 2, "0" to nothing, and other values to message 4.
		vn.sendRequest(params, new JdStatusResponseListener(this), new JdStatusErrorListener(this));
	}

	/**
	 * 弹出框确认是否撤销交易
	 */
	private void confirmCancel() {
		// Polling is already off when this opens. CancelConfirmCallback turns it back on unless
		// the cancel request is actually sent.
		DialogUtils.showAlert(QRCodePayActivity2.this, null,
				"点击确认将会撤销该笔交易", "确认", "取消",
				new CancelConfirmCallback(this), true);

	}

	/**
	 * 提交取消交易
	 */
	private void startCancel() {
		// The same steps as a confirmed cancel in CancelConfirmCallback, reached from the switch
		// button without a dialog.
		if (CommonUtils.isNetworkConnected(QRCodePayActivity2.this)) {
			cancelPay();// 发起请求
		} else {
			polling = true;
			errorMessage = "网络连接不可用，请稍后重试";
			payHandler.sendEmptyMessage(1);
			startPayLoading();// 再次恢复轮询
		}
	}

	/**
	 * 显示二维码图片
	 */
	final void renderQrCode() {
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// Null or empty content leaves the previous image in place.
			if (qrContent != null && !"".equals(qrContent)
					&& qrContent.length() >= 1) {// 生成二维码的条件
				BitMatrix matrix = writer.encode(qrContent.toString(),
						BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize);
				int width = matrix.getWidth();
				int height = matrix.getHeight();
				// New int arrays hold 0, which is fully transparent, so only the dark modules are
				// painted, as opaque black 0xff000000.
				int[] pixels = new int[width * height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (matrix.get(x, y)) {
							// Row-major index: with width 600, module (x=3, y=2) lands at 2*600+3
							// = 1203.
							pixels[y * width + x] = 0xff000000;
						}
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(qrCodeSize, qrCodeSize,
						Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, qrCodeSize, 0, 0, qrCodeSize,
						qrCodeSize);
				qrCodeView.setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			// An encoding failure is only logged, and the view keeps its old image.
			e.printStackTrace();
		}
	}

	@Override
	public void initViews() {
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle("二维码收款");
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ationbar_bg));
	}

	@Override
	public void initUserData() {
		// Missing prefs give empty strings. Both values are sent in every request this activity
		// makes.
		userCode = PrefsUtils.getStringPref(QRCodePayActivity2.this,
				getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(QRCodePayActivity2.this,
				getString(R.string.user_ticket), "");
	}

	@SuppressLint({ "NewApi", "HandlerLeak" })
	public void setupViews() {
		// 定义handler
		promptHandler = new QRCodeScanPromptHandler(this);

		promptView = (TextView) findViewById(R.id.tv_weichat_scan_prompt);
		switchLayout = (LinearLayout) findViewById(R.id.ll_switch);
		amountView = (TextView) findViewById(R.id.tv_amount);
		messageView = (TextView) findViewById(R.id.tv_msg);
		qrCodeView = (ImageView) findViewById(R.id.iv_qr_code);

		// 获取意图信息
		amount = getIntent().getStringExtra("amount");
		// payType selects the endpoint, guide text, settlement prompt and cancel label. A missing
		// extra leaves null, and every one of those branches is then skipped.
		payType = getIntent().getStringExtra(Constants.typePayKey);

		amountView.setText("￥ " + amount);

		promptView.setOnClickListener(this);
		switchLayout.setOnClickListener(this);
		qrCodeView.setOnClickListener(this);

		updateHint();
		setQrSize();

		// Posting defers the offset until the view is attached, instead of using its width now.
		promptView.post(new PromptAnimationRunnable(this));

		requestQrCode();// 获取二维码
	}

	/**
	 * 开始轮询
	 */
	public void startPayLoading() {
		CommonUtils.logMessage("pay_loding");
		// Each call starts a new thread. Every caller in this class sets polling true first.
		PayStatusPollThread st = new PayStatusPollThread(this);
		st.start();
	}

	@Override
	public void onBackPressed() {
		// Polling is turned off before the dialog opens. Declining the cancel turns it back on
		// with a new thread.
		cancelOnExit = true;
		polling = false;
		confirmCancel();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_weichat_scan_prompt) {
			// Taps are ignored while the prompt is out or animating; the hide animation's listener
			// sets this again.
			if (promptReady) {
				promptReady = false;
				promptHandler.sendEmptyMessage(101);
			}
		} else if (v.getId() == R.id.ll_switch) {
			cancelOnExit = false;
			// Offline, only a toast is shown, and polling and the current order are left as they
			// were.
			if (!CommonUtils.isNetworkConnected(this)) {
				Toast.makeText(QRCodePayActivity2.this, "网络连接不可用，请稍后重试",
						Toast.LENGTH_SHORT).show();
			} else {
				com.umeng.analytics.MobclickAgent.onEvent(this, "jd_pay_inputAmount");
				// Polling stops before startCancel, which restores it only if the connection
				// dropped since the check above.
				polling = false;
				startCancel();
			}
		} else if (v.getId() == R.id.iv_qr_code) {
			// Prevents a second code request while one is in flight.
			if (!qrBusy) {
				requestQrCode();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.xqd_qr_code_pay);

		// Runs before setupViews, so it is done before the first code request.
		QRCodeInit.init(getApplication());

		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		polling = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button behaves like back: polling off, then the cancel dialog.
		case android.R.id.home:
			cancelOnExit = true;
			polling = false;
			confirmCancel();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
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

	@Override
	protected void onStart() {
		super.onStart();
		// Example: stopped while polling with tradeNo set makes resumePolling true, so this clears
		// the snapshot and starts one poll thread. With tradeNo empty, nothing starts and the
		// snapshot is kept.
		if (resumePolling && !"".equals(tradeNo)) {
			resumePolling = false;
			polling = true;
			startPayLoading();// 恢复轮询
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The snapshot is taken before polling is cleared; otherwise it would always read false.
		resumePolling = polling;
		polling = false;
	}
}
