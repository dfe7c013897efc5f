/*
 * Result screen after a phone update. Starting it finishes any SettingUpdatePhoneInput still on
 * the activity stack. Its one button opens the task page in QDWebViewActivity with webtype 43,
 * passes the photo_flag extra through as params, and then closes this screen.
 */
package com.prilalix.userinfo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.webview.QDWebViewActivity;

public class SettingUpdatePhoneDetails extends com.prilalix.common.base.BaseActivity 
				implements View.OnClickListener{
	
	private Button taskCenterButton;
	private String photoFlag;
	
	/*
	 * 关闭指定界面
	 */
	private void finishActivityOfClass(Class cls){
		com.prilalix.common.base.ActivityStack stack = com.prilalix.common.base.ActivityStack.getInstance();
		Activity act = stack.findActivity(cls);
		if(act != null){
			act.finish();
		}
	}
	
	private void openTaskDetail(String param) {
		CommonUtils.logMessage("*****toTaskDetail");
		android.content.Intent intent = new android.content.Intent(
				getActivityContext(), QDWebViewActivity.class);// 跳转到任务详情
		intent.putExtra("webtype", 43);
		intent.putExtra("params", param);
		 
		startActivity(intent); 
		// Finishes here so that back from the web page does not return to this screen.
		this.finish();  
	}

	private void setupActionBar() {
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle(R.string.userinfo_update);
		Resources resource = getResources();
		Drawable background_index = resource
				.getDrawable(R.drawable.ationbar_bg);
		ab.setBackgroundDrawable(background_index);
	}
	
	private void closePhoneInput(){
		finishActivityOfClass(SettingUpdatePhoneInput.class);
	}
	
	@Override
	public void initViews() {
		setupActionBar();
		Intent intent = getIntent();
		// May be null if the extra is missing; it is passed on as is.
		photoFlag = intent.getStringExtra("photo_flag"); 
		// With the input screen closed, back from here skips it.
		closePhoneInput();
	}

	@Override
	public void loadData() {

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone_details);	
		// Wired right after setContentView, because findViewById needs the layout in place.
		taskCenterButton = (Button) findViewById(R.id.go_to_task_center); 
		taskCenterButton.setOnClickListener(this);
	} 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_to_task_center:
			openTaskDetail(photoFlag);
			break;
		}
	}
	 
	 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home: // 返回按钮对应的option item id
			this.finish(); 
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics session pause, paired with onResume below.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
