package com.prilalix.index.swipe;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.bean.RequestInfo;
import com.prilalix.xqd.common.driver.QDDrveSo;

import org.json.JSONObject;

/**
 * The cardholder's PIN for a swiped card: typed on the keypad while the front camera previews,
 * encrypted by the audio-jack reader, then sent with the card to the server: the balance query
 * for reqType 602, the transfer for 607 and 608, the payment otherwise.
 */
public class InputPasswordActivity extends BaseActivity implements Camera.PreviewCallback {

	/** The PIN's length. */
	private static final int PIN_LENGTH = 6;

	/** Shows the front camera on the screen's surface while the PIN is typed. */
	class InputPasswordCameraController {
		final InputPasswordActivity activity;

		InputPasswordCameraController(InputPasswordActivity activity) {
			this.activity = activity;
		}

		void attach(SurfaceView view) {
			view.getHolder().addCallback(new CameraSurfaceCallback(this, activity, activity));
		}
	}

	Camera camera;
	/** False while preview frames arrive, true once the camera is released. */
	boolean flagUnused = true;
	private TextView amountText, cardText, pinText;
	private final StringBuilder pin = new StringBuilder();
	private String cardNum = "", elfinNum = "", trackData = "", deviceType = "", payMoney = "", uuid = "";
	private String addInfo = "";
	int reqType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_password);
	}

	@Override
	public void initViews() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("输入密码");
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
		amountText = (TextView) findViewById(R.id.tv_amount);
		cardText = (TextView) findViewById(R.id.tv_card_content);
		pinText = (TextView) findViewById(R.id.et_password);
		new InputPasswordCameraController(this).attach((SurfaceView) findViewById(R.id.sv_camera));
	}

	@Override
	public void initData() {
		cardNum = getIntent().getStringExtra("cardNum");
		elfinNum = getIntent().getStringExtra("elfinNum");
		trackData = getIntent().getStringExtra("trackData");
		deviceType = getIntent().getStringExtra("deviceType");
		payMoney = getIntent().getStringExtra("payMoney");
		uuid = getIntent().getStringExtra("uuid");
		addInfo = getIntent().getStringExtra("addInfo");
		reqType = getIntent().getIntExtra("reqType", 602);
		amountText.setText(reqType == 602 ? "余额查询" : "￥" + payMoney);
		cardText.setText(CommonUtils.maskCardNo(cardNum, 6, 4));
	}

	public void onKeyPress(View view) {
		int id = view.getId();
		if (id == R.id.btn_backspace) {
			if (pin.length() > 0) {
				pin.deleteCharAt(pin.length() - 1);
			}
		} else if (id == R.id.btn_clear) {
			pin.setLength(0);
		} else if (id == R.id.btn_submit) {
			if (pin.length() != PIN_LENGTH) {
				showToast("请输入6位密码");
			} else {
				submit(pin.toString());
			}
		} else if (id != R.id.btn_point && pin.length() < PIN_LENGTH) {
			pin.append(((TextView) view).getText());
		}
		pinText.setText("******".substring(0, pin.length()));
	}

	/** The reader encrypts the PIN off the main thread; the request follows on it. */
	private void submit(final String password) {
		if (!CommonUtils.isNetworkConnected(this)) {
			showError("无网络连接");
			return;
		}
		DialogUtils.showProgress(this, "交易处理中");
		final QDDrveSo driver = QDDrveSo.getInstance((QDPayPluginApp) getApplication());
		new Thread() {
			@Override
			public void run() {
				final String pinBlock = Constants.smallSpiritName.equals(deviceType)
						? driver.getEncrypt(password, payMoney, "", "") : password;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendOrder(pinBlock);
					}
				});
			}
		}.start();
	}

	private void sendOrder(String pinBlock) {
		String userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code), "");
		String userTicket = PrefsUtils.getStringPref(this, getString(R.string.user_ticket), "");
		String userName = PrefsUtils.getStringPref(this, getString(R.string.user_name), "");
		String location = CommonUtils.getLocationJson(this);
		String network = CommonUtils.getNetworkType(this);
		String request;
		VolleyNetwork volley = VolleyNetwork.getInstance(this, getClass().getName());
		volley.setBaseUrl(Constants.apiUrl);
		volley.setTimeoutMs(60000);
		if (reqType == 607 || reqType == 608) {
			// A transfer (607) or a credit card repayment (608) to the payee in "bean".
			RequestInfo bean = (RequestInfo) getIntent().getSerializableExtra("bean");
			request = ParamBuilder.getTransferParam(this, deviceType, location, deviceType, uuid, elfinNum,
					bean.getTransferAmount(), "", trackData, userCode, userName, userTicket, "", network,
					bean.getPayeeAccount(), bean.getPayeeName(), bean.getPayeeBank(), bean.getPayeeBankCode(),
					bean.getFee(), bean.getPhone(), bean.getRemark(), reqType == 607 ? "transfer" : "payforcreditcard",
					pinBlock);
			volley.sendRequest(request, new InputPasswordTransferResponseListener(this),
					new InputPasswordTransferErrorListener(this));
			return;
		}
		if (reqType == 602) {
			request = ParamBuilder.getQueryParam(this, deviceType, uuid, elfinNum, "", trackData, location, pinBlock,
					userCode, userName, userTicket, network, "", elfinNum, null);
		} else {
			// The payment carries the PIN block as its extra field.
			request = ParamBuilder.getCheckConsumeParam(this, deviceType, location, elfinNum, uuid, elfinNum,
					payMoney, "", trackData, userCode, userName, userTicket, "", network, addInfo, pinBlock);
		}
		volley.sendRequest(request, new InputPasswordResponseListener(this), new InputPasswordErrorListener(this));
	}

	/**
	 * The server's answer: the balance query's result screen for 602; for a payment, as the unknown
	 * screen judges its query, unknown ("订单状态" 0) the screen that queries it, paid ("订单状态" 1
	 * with an order number) the success screen for 610 and the receipt's phone number otherwise,
	 * anything else the failure screen.
	 */
	void handleOrderResult(JSONObject result) {
		String state = result.optString("订单状态");
		boolean done = "1".equals(result.optString("结果"));
		boolean paid = done && "1".equals(state) && !"".equals(result.optString("订单号_输出"));
		Intent intent = new Intent();
		intent.putExtra("response", result.toString());
		intent.putExtra("reqType", reqType);
		intent.putExtra("addInfo", addInfo);
		intent.putExtra("uuid", uuid);
		if (reqType == 602) {
			intent.setClass(this, QueryRsultActivity.class);
			intent.putExtra("queryStatus", done);
			intent.putExtra("blance", result.optString("余额_输出"));
			intent.putExtra("cardNo", cardNum);
			intent.putExtra("resMsg", result.optString("结果描述"));
		} else if (done && "0".equals(state)) {
			intent.setClass(this, ConsumeUnKnowRsultActivity.class);
			intent.putExtra("currentSn", elfinNum);
			intent.putExtra("cardNo", cardNum);
		} else if (!paid) {
			intent.setClass(this, ConsumeFailRsultActivity.class);
		} else if (reqType == 610) {
			intent.setClass(this, ConsumeSucRsultActivity.class);
		} else {
			intent.setClass(this, ReceiptPhoneNumActivity.class);
		}
		startActivity(intent);
		// A transfer's or repayment's caller (the page) gets it in the page's form, as the
		// unknown-result screen gives it.
		String response = reqType == 607 ? CommonUtils.buildTransferResultJson(result)
				: reqType == 608 ? CommonUtils.buildRemainResultJson(result) : result.toString();
		setResult(RESULT_OK, new Intent().putExtra("response", response));
		finish();
	}

	/** The server's answer to a transfer. */
	void handleTransOrder(String type, JSONObject result) {
		handleOrderResult(result);
	}

	void showError(String message) {
		showErrorDialog(message);
	}

	/** The screen's rotation in degrees. */
	int getDisplayRotation(Context context) {
		switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		flagUnused = false;
	}
}
