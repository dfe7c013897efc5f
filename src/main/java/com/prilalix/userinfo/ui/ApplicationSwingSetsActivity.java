/*
 * Shows the WeChat Pay QR-code page with either an apply button or a service hotline, depending on
 * the what extra. The what and url extras are passed on unchanged to the phone-input screen, after
 * which this page removes itself from the shared activity stack.
 */
package com.prilalix.userinfo.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.ActivityStack;
import com.prilalix.common.base.BaseActivity;

public class ApplicationSwingSetsActivity extends BaseActivity implements View.OnClickListener{
    String what;
    String url;

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle("我的微信支付二维码");
		Drawable drawable = getResources().getDrawable(R.drawable.ationbar_bg);
		actionBar.setBackgroundDrawable(drawable);
	}
	
	@Override
	public void initViews() {
        what = this.getIntent().getStringExtra("what");
        url = this.getIntent().getStringExtra("url");
        
		Button applicationBtn = (Button) findViewById(R.id.btn_instantly_application);
		applicationBtn.setOnClickListener(this);
		LinearLayout hotLineLayout = (LinearLayout) findViewById(R.id.ll_server_hot_line_view);
		
		TextView hotLineContent = (TextView) findViewById(R.id.tv_server_hot_line);
		hotLineContent.setOnClickListener(this);
		
		String str = getResources().getString(R.string.application_swing_sets_server_hot_line);
		// The hotline text resource is parsed as HTML, so markup inside it is rendered rather than
		// shown literally.
		hotLineContent.setText(Html.fromHtml(str));
		// Only an exact yes shows the hotline; null or any other value shows the apply button
		// instead.
		if("yes".equals(what)){
			applicationBtn.setVisibility(View.GONE);
			hotLineLayout.setVisibility(View.VISIBLE);
        }else{
        	hotLineLayout.setVisibility(View.GONE);
			applicationBtn.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_instantly_application:
			Intent intent = new Intent(this,ApplicationSwingSetsInputPhoneActivity.class);
            intent.putExtra("what", what);
            intent.putExtra("url", url);
			startActivity(intent);
			// Runs after startActivity, so the input screen has already been launched when this
			// page leaves the shared stack.
			ActivityStack.getInstance().removeActivity(this);
			break;
		case R.id.tv_server_hot_line:
			// ACTION_CALL dials immediately without a dialer confirmation and needs the CALL_PHONE
			// permission.
			Intent intentTel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
			startActivity(intentTel);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_swing_sets_layout);
		
		initActionBar();
	}
	
	@SuppressLint("InlinedApi") 
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// The menu is cleared and rebuilt with a single text item that always shows in the action
		// bar; its click goes to a separate listener given this activity.
		menu.clear();
		MenuItem item = menu.add("说明");
		android.support.v4.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(new SwingSetsMenuClickListener(this));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
        //点击返回图标事件
        case android.R.id.home:
            // Home removes this page from ActivityStack, then still falls through to the
            // superclass handler, whose result is returned.
            ActivityStack.getInstance().removeActivity(this);
        	break;
        default:
            break;		
		}
		return super.onOptionsItemSelected(item);
	}
	
}
