package com.prilalix.xqd.common.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.view.View;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.index.swipe.ConsumeSucRsultActivity;
import com.prilalix.widget.QDWordPadView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The cardholder signs the payment on a pad. The signature is kept as a PNG file and handed on as
 * "filePath", and as "usersignature" (the PNG in Base64, also under "baseimg" for the web part's
 * plug-in), which the success screen uploads with the order. Started for a result ("onBack") it
 * returns them; otherwise it opens the success screen.
 */
public class SignActivity extends BaseActivity implements View.OnClickListener, QDWordPadView.TouchDrawListener {

	private QDWordPadView padView;
	private boolean signed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
	}

	@Override
	public void initViews() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("持卡人签名");
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
		padView = (QDWordPadView) findViewById(R.id.wp_sign);
		padView.setOnTouchEventListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_clear) {
			padView.clear();
			signed = false;
		} else if (!signed) {
			showToast("请持卡人签名");
		} else {
			submit();
		}
	}

	private void submit() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		padView.getBufferBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
		File file = new File(getFilesDir(), "sign_" + CommonUtils.generateUuid() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			png.writeTo(out);
		} catch (IOException e) {
			e.printStackTrace();
			showMessage("签名保存失败");
			return;
		}
		Intent intent = new Intent();
		String signature = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
		intent.putExtra("usersignature", signature);
		intent.putExtra("baseimg", signature);
		intent.putExtra("filePath", file.getAbsolutePath());
		if (!getIntent().getBooleanExtra("onBack", false)) {
			// After the receipt's phone number: the success screen, which uploads the signature.
			intent.setClass(this, ConsumeSucRsultActivity.class);
			intent.putExtra("response", getIntent().getStringExtra("response"));
			intent.putExtra("reqType", getIntent().getIntExtra("reqType", 601));
			startActivity(intent);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onMove(float x, float y) {
		signed = true;
	}

	@Override
	public void onTouchUp() {
	}
}
