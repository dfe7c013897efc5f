/*
 * Shows the end result of a QR payment from the "amount" and "result" intent extras: "suc" gives
 * the success text and icon, any other value, null included, the failure ones. The OK button and
 * the back icon act alike: after success they set InpuntAmountActivity.resetAmount and close;
 * after failure they open a fresh MSFQRCodePayActivity for the same amount, which requests a new
 * code, and close.
 */
package com.prilalix.index.msfpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.index.swipe.InpuntAmountActivity;

/**
 * 民生付二维码支付结果
 */
public class MSFQRCodePaySucActivity extends Activity implements View.OnClickListener{

	private TextView titleText;
	private TextView amountText;
	private TextView messageText;
	private ImageView resultIcon;
	private ImageView backIcon;
	private Button okButton;
	private String amount="";
	private String result="";
	
	@SuppressLint({ "NewApi", "HandlerLeak" })
	public void initViews(){
		
		titleText = (TextView) findViewById(R.id.tv_name);
		amountText = (TextView) findViewById(R.id.tv_amount);
		messageText = (TextView) findViewById(R.id.tv_msg);
		resultIcon = (ImageView) findViewById(R.id.iv_icon_result);
		backIcon = (ImageView)findViewById(R.id.iv_weichat_back);
		okButton = (Button)findViewById(R.id.ib_ok);
		
		amountText.setText("￥ "+amount);
		titleText.setText("交易结果");
		
		// The literal comes first so a missing extra (null) falls to the failure branch instead of
		// throwing.
		if(("suc").equals(result)){
			messageText.setText("交易成功");
			resultIcon.setImageResource(R.drawable.consume_suc);
		}else{
			messageText.setText("交易失败");
			resultIcon.setImageResource(R.drawable.consume_fail);
		}
		
		okButton.setOnClickListener(this);
		backIcon.setOnClickListener(this);
	}	
		
	public void readIntentExtras(){
		amount = getIntent().getStringExtra("amount");
		result = getIntent().getStringExtra("result");
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.ib_ok){
			Intent intent=null;
			if(("suc").equals(result)){
				InpuntAmountActivity.resetAmount=true;
				finish();
			}else{
				// Retrying starts a new payment activity with the same amount; finish then removes
				// this result screen.
				intent = new Intent(MSFQRCodePaySucActivity.this,MSFQRCodePayActivity.class);
				intent.putExtra("amount", amount);
				startActivity(intent);
				finish();
			}
		}
		else if(v.getId()==R.id.iv_weichat_back){
			Intent intent=null;
			if(("suc").equals(result)){
				InpuntAmountActivity.resetAmount=true;
				finish();
			}else{
				intent = new Intent(MSFQRCodePaySucActivity.this,MSFQRCodePayActivity.class);
				intent.putExtra("amount", amount);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.xqd_qr_code_pay_result);

		// Must run before initViews, which writes amount and result into the views.
		readIntentExtras();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(MSFQRCodePaySucActivity.this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(MSFQRCodePaySucActivity.this);
	}

}
