/*
 * Shows the outcome of a QR payment using two intent extras, amount and result, where only the
 * exact value "suc" counts as success. The OK button and the back image behave the same. On
 * success they set InpuntAmountActivity.resetAmount and close. Otherwise they open
 * QRCodePayActivity2 again with the same amount and close this screen.
 */
package com.prilalix.index.qrcpay;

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

import com.prilalix.index.swipe.InpuntAmountActivity;

/**
 *二维码收款结果展示页面
 */
public class QRCodePaySucActivity2 extends Activity implements View.OnClickListener{

	private TextView amountView;
	private TextView msgView;
	private TextView nameView;
	private Button okButton;
	private ImageView iconView;
	private ImageView backView;
	private String amount="";
	private String result="";

	@SuppressLint({ "NewApi", "HandlerLeak" })
	public void initViews() {
		nameView = (TextView)findViewById(R.id.tv_name);
		amountView = (TextView)findViewById(R.id.tv_amount);
		msgView = (TextView)findViewById(R.id.tv_msg);
		iconView = (ImageView)findViewById(R.id.iv_icon_result);
		backView = (ImageView) findViewById(R.id.iv_weichat_back);
		okButton = (Button) findViewById(R.id.ib_ok);
		amountView.setText("￥ "+amount);
		nameView.setText("交易结果");
		// A null result or any other value, such as "fail", shows the failure text and icon.
		if("suc".equals(result)){
			msgView.setText("交易成功");
			iconView.setImageResource(R.drawable.consume_suc);
		}else{
			msgView.setText("交易失败");
			iconView.setImageResource(R.drawable.consume_fail);
		}

		okButton.setOnClickListener(this);
		backView.setOnClickListener(this);

	}

	public void readIntent() {
		// Both extras may be null if absent; equals on the "suc" literal still works with a null
		// result.
		amount = getIntent().getStringExtra("amount");
		result = getIntent().getStringExtra("result");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ib_ok){
			if("suc".equals(result)){
				InpuntAmountActivity.resetAmount = true;
				finish();
			}else{
				// Only the amount extra is put on the new intent.
				Intent intent = new Intent(QRCodePaySucActivity2.this, QRCodePayActivity2.class);
				intent.putExtra("amount", amount);
				startActivity(intent);
				// This screen closes after starting the pay screen, so back from the new screen
				// does not return here.
				finish();
			}
		}else if(v.getId() == R.id.iv_weichat_back){
			if("suc".equals(result)){
				InpuntAmountActivity.resetAmount = true;
				finish();
			}else{
				Intent intent = new Intent(QRCodePaySucActivity2.this, QRCodePayActivity2.class);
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

		// Must run before initViews, which reads amount and result.
		readIntent();

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics session tracking, paired with the call in onResume.
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
}
