/*
 * Shows a QR code for a payment amount and waits for it to be paid. initData requests a QR URL and
 * order number; the reply listeners store them and send uiHandler message 0, which draws the code
 * and starts QrPollThread. That thread calls queryPayResult every 3 seconds while the volatile
 * active flag is true, and QueryResponseListener turns the result into message 2 or 4, opening
 * MSFQRCodePaySucActivity. The switch layout pauses polling and offers to cancel the order, and
 * onStop and onResume clear and restore active.
 */
package com.prilalix.index.msfpay;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.twodimcode.camera.QRCodeInit;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.net.ParamBuilder;

/**
 * 民生付二维码收款与查询
 */
public class MSFQRCodePayActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout switchLayout;
	private TextView amountText;
	TextView promptText;
	ImageView qrImage;
	
	private final float promptRatio=0.87F;			//一次出现的微信支付消息文字占比0.87
	/**
	 * True only while the prompt is at rest; QrPromptAnimatorListener or QrPromptStarter set it,
	 * and a tap on the prompt acts only then.
	 */
	boolean scanEnabled;
	Handler handler;
	
	private String weichatCycle="";
	private String weichatRate="";
	private String userCode="";
	private String userTicket="";
	
	/**
	 * Set from the create reply before qrReady becomes true; sent by queryPayResult and
	 * cancelPayment.
	 */
	String orderNo="";
	String amount="";
	/**
	 * Read on each QrPollThread loop from a background thread, hence volatile; a running loop
	 * exits when it reads false after its 3-second sleep.
	 */
	volatile boolean active=true;			//标识这个activity是否处于生命周期中
	/**
	 * Set when onStop cleared active while polling was allowed; onResume then turns it back on.
	 */
	private boolean stoppedByStop=false;
	/**
	 * True only after a create reply with result "1"; while false, a tap on the QR image requests
	 * a new code.
	 */
	boolean qrReady=false;
	/**
	 * Read by CancelResponseListener; the switch layout sets it false and the home button sets it
	 * true.
	 */
	boolean closeOnPaid=true;
	String qrUrl="";
	/**
	 * Text shown by uiHandler messages 1 and 3; an empty value shows nothing.
	 */
	String errorMessage = "";
	
	/**
	 * Built while the activity is constructed on the main thread, so messages sent from
	 * QrPollThread are handled there; codes 0 to 4 are handled in QrActivityHandler.
	 */
	Handler uiHandler = new QrActivityHandler(this);
	
	@Override
	public void initViews() { 
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle("二维码收款");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public void initData() {
		amount = getIntent().getStringExtra("amount");
		weichatCycle = PrefsUtils.getStringPref(MSFQRCodePayActivity.this, getString(R.string.weichat_cycle), "");
		weichatRate = PrefsUtils.getStringPref(MSFQRCodePayActivity.this, getString(R.string.weichat_rate), "");
		userCode = PrefsUtils.getStringPref(MSFQRCodePayActivity.this, getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(MSFQRCodePayActivity.this, getString(R.string.user_ticket), "");
		
		generateQrCode();
	}

	@SuppressLint({ "NewApi", "HandlerLeak" })
	public void setupViews() { 
		
		handler = new QrPromptHandler(this);
		promptText = (TextView)findViewById(R.id.tv_weichat_scan_prompt);
		switchLayout = (LinearLayout)findViewById(R.id.ll_switch);
		amountText = (TextView)findViewById(R.id.tv_amount);
		qrImage = (ImageView)findViewById(R.id.iv_qr_code);
		
		amountText.setText("￥ "+amount);
		
		promptText.setOnClickListener(this);
		switchLayout.setOnClickListener(this);
		qrImage.setOnClickListener(this);
		
		promptText.setText("结算方式：" + weichatCycle + "到账，" + weichatRate + "费率");
		// Posted so QrPromptStarter reads promptText.getWidth() in a later UI-thread pass instead
		// of inside onCreate, before layout.
		promptText.post(new QrPromptStarter(this));
	}
	
	
	final void showQrCode(){
		int QR_WIDTH = 500, QR_HEIGHT = 500;
		try {
			//生成二维码
			QRCodeWriter writer = new QRCodeWriter();
			
			// A null or empty URL leaves the image as it is; qrUrl stays empty until a create
			// reply with result "1" sets it.
			if(qrUrl == null || "".equals(qrUrl) || qrUrl.length() < 1) {
				return;
			}
			
			BitMatrix matrix = writer.encode(qrUrl.toString(), BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
			int width  = matrix.getWidth();
	        int height = matrix.getHeight();
	        // Pixels start at 0, fully transparent in ARGB_8888; only set modules become opaque
	        // black 0xff000000.
	        int[] pixels = new int[width * height];
	        for (int y = 0; y < height; y++) {
	            for (int x = 0; x < width; x++) {
	                if(matrix.get(x, y)){
	                    pixels[y * width + x] = 0xff000000;
	                }
	             }
	        }
		        
	        Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
	                Bitmap.Config.ARGB_8888);
	        bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0,QR_WIDTH, QR_HEIGHT);
	        qrImage.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a progress dialog and posts the QR-creation request with a 60,000 ms (60 s) timeout;
	 * QrCreateResponseListener or QrCreateErrorListener dismiss it. Offline, no request is sent
	 * and message 3 shows the error image.
	 */
	private void generateQrCode(){
		if(CommonUtils.isNetworkConnected(MSFQRCodePayActivity.this)){
			DialogUtils.showProgressWithCancel(MSFQRCodePayActivity.this, "正在生成二维码，请稍等...", false, false, null);
	        
			String requestBody = ParamBuilder.getBankQrParam(
					MSFQRCodePayActivity.this, userCode, amount, userTicket, "民生银行", CommonUtils.getNetworkType(MSFQRCodePayActivity.this));
			VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(MSFQRCodePayActivity.this, getClass().getName());
			CommonUtils.logMessage("req：" + requestBody);
			volleyNetwork.setBaseUrl(Constants.apiUrl);
			volleyNetwork.setTimeoutMs(60000);
			volleyNetwork.sendRequest(requestBody, new QrCreateResponseListener(this), new QrCreateErrorListener(this));

		}else{
			errorMessage="网络连接不可用，请稍后重试";
			qrReady=false;
			uiHandler.sendEmptyMessage(3);
		}
	}  

	//撤销
	final void cancelPayment(){
		
		// Called from CancelDialogCallback after the user confirms; CancelResponseListener or
		// CancelErrorListener then decide whether polling resumes.
		DialogUtils.showProgress(MSFQRCodePayActivity.this, "撤销中...");
		String requestBody=ParamBuilder.getWechatScanCancelParam(MSFQRCodePayActivity.this, userCode, userTicket, orderNo, "微信二维码支付");
		VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(MSFQRCodePayActivity.this, getClass().getName());
		CommonUtils.logMessage("req：" + requestBody);
		volleyNetwork.setBaseUrl(Constants.apiUrl);
		volleyNetwork.setTimeoutMs(60000);
		volleyNetwork.sendRequest(requestBody,new CancelResponseListener(this),new CancelErrorListener(this));
		
	}  
	
	private void confirmCancel(){
		DialogUtils.showAlert(MSFQRCodePayActivity.this, null, "点击确认将会撤销该笔交易", "确认", 
				"取消",new CancelDialogCallback(this), true);
	}
	
	
	/**
	 * Each call starts a new QrPollThread; a thread stops when it reads active as false after a
	 * sleep, or when interrupted.
	 */
	public void startPolling(){
		CommonUtils.logMessage("pay_loding");
		new QrPollThread(this).start();
	}
	
	
	final void queryPayResult(){
		// Runs on the QrPollThread, not the UI thread; failures go to QrRequestErrorListener,
		// which does nothing, so the next loop simply sends another query.
		String requestBody=ParamBuilder.getBankPayStatusParam(MSFQRCodePayActivity.this, userCode, userTicket, orderNo);
		VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(MSFQRCodePayActivity.this, getClass().getName());
		CommonUtils.logMessage("req：" + requestBody);
		volleyNetwork.setBaseUrl(Constants.apiUrl);
		volleyNetwork.setTimeoutMs(60000);
		volleyNetwork.sendRequest(requestBody,new QueryResponseListener(this),new QrRequestErrorListener(this));
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.tv_weichat_scan_prompt){
			// Taps count only while scanEnabled, so a slide already running is not restarted.
			if (scanEnabled) {
				scanEnabled = false;
				handler.sendEmptyMessage(101);
			}
		}else if(v.getId()==R.id.ll_switch){
			// Cleared before the network check, so a later cancel reply of "1" leaves this screen
			// open.
			closeOnPaid=false;
			if(!CommonUtils.isNetworkConnected(MSFQRCodePayActivity.this)){
				Toast.makeText(MSFQRCodePayActivity.this, "网络连接不可用，请稍后重试", Toast.LENGTH_SHORT).show();
			}else{
				MobclickAgent.onEvent(MSFQRCodePayActivity.this, "weichat_pay_inputAmount");
				// Stops the poll loop while the confirm dialog is open; CancelDialogCallback
				// restarts it unless the cancel request goes out.
				active=false;
				confirmCancel();
			}
		}else if(v.getId()==R.id.iv_qr_code){
			if(!qrReady){
				generateQrCode();
			}
		}
		
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.xqd_msf_code_pay);
		QRCodeInit.init(getApplication());
		setupViews();
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			closeOnPaid = true;
			
			String userName=PrefsUtils.getStringPref(MSFQRCodePayActivity.this, getString(R.string.user_code), "");
			// Stores "qr_code_pay" under the last_weixin_pay_default key plus the user code, so
			// the choice is kept per user.
			PrefsUtils.putStringPref(MSFQRCodePayActivity.this, this.getString(R.string.last_weixin_pay_default) + userName, "qr_code_pay");
			Log.e("TAG","save last type isqr_code_pay");
			active = false;
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(MSFQRCodePayActivity.this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(MSFQRCodePayActivity.this);
		// Polling restarts only if an order exists, since orderNo is set just before qrReady turns
		// true.
		if(stoppedByStop){
			stoppedByStop=false;
			active=true;
			if(qrReady){
				startPolling();
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Polling ends here and onResume restarts it if it was running.
		stoppedByStop = active;
		active = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		active = false;
		super.onDestroy();
	}
	
}
