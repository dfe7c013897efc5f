/*
 * Shows a QR code built from the "url" extra and leads either to the phone input page or back to
 * the ApplicationSwingSetsActivity screen. initView reads the "what" and "url" extras into fields,
 * and openPage forwards those same values to whichever page opens next. When "what" is "yes" the
 * apply button is hidden, so the up arrow is the only way onward from this screen. Each navigation
 * starts the next page and then asks ActivityStack to finish this one.
 */
package com.prilalix.userinfo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.ActivityStack;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.CommonUtils;

/**
 * 闪付圆信息
 */
public class ApplicationSwingSetsProfileActivity extends BaseActivity implements
		View.OnClickListener {
	// 跳转页面标识
	private String what;
	private String url;

	/**
	 * Copies the two fields as extras so the next page receives the values this one was started
	 * with. Either may be null if it was absent from the incoming intent.
	 */
	private void openPage(Context context, Class<?> page) {
		Intent intent = new Intent(context, page);
		intent.putExtra("what", what);
		intent.putExtra("url", url);
		startActivity(intent);
	};

	private void setupActionBar() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle("微信支付二维码帮助说明");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_swing_sets_profile_layout);
		setupActionBar();
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		what = intent.getStringExtra("what");
		url = intent.getStringExtra("url");
		Button button_apply = (Button) findViewById(R.id.btn_instantly_application);
		ImageView create_qrcode = (ImageView) findViewById(R.id.im_qrcode_create);
		// Size 500 and margin 25 are passed as given. A null bitmap leaves the image view showing
		// its layout default.
		Bitmap bitmap = CommonUtils.createQrCode(url, 500, 25);
		if (bitmap != null)
			create_qrcode.setImageBitmap(bitmap);
		// The listener is set on the QR image, but onClick only handles the apply button id, so
		// tapping the image does nothing here.
		create_qrcode.setOnClickListener(this);
		button_apply.setOnClickListener(this);
		// "yes".equals treats a null extra like any other non-"yes" value, so the button is shown.
		if ("yes".equals(what)) {
			button_apply.setVisibility(View.INVISIBLE);
		} else {
			button_apply.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 立即申领
		case R.id.btn_instantly_application:
			openPage(ApplicationSwingSetsProfileActivity.this,
					ApplicationSwingSetsInputPhoneActivity.class);
			// Finishing after startActivity takes this screen off the back stack, so pressing back
			// on the phone input page does not return here.
			ActivityStack.getInstance().finishActivity(this);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow explicitly opens ApplicationSwingSetsActivity with the same extras,
			// then still hands the item to super.
			openPage(ApplicationSwingSetsProfileActivity.this,
					ApplicationSwingSetsActivity.class);
			ActivityStack.getInstance().finishActivity(this);
		}
		return super.onOptionsItemSelected(item);
	}
}
