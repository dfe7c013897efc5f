/*
 * Lets the user choose between two sign modes, mpos or phone, with a check image on the chosen
 * row. The choice is stored per user under sign_mpos + userCode; true means mpos, which is also
 * the default when nothing is saved. Each tap also writes the matching automatic or non-automatic
 * Bluetooth print setting under bluetooth_print_auto_nonauto + userCode.
 */
package com.prilalix.userinfo.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.util.PrefsUtils;

public class SettingSignActivity extends com.prilalix.common.base.BaseActivity 
	implements View.OnClickListener{
	
	/**
	 * mposCheckImage marks the mpos row and xjlCheckImage the phone row; only one of them is
	 * visible at a time.
	 */
	private RelativeLayout mposSignLayout, phoneSignLayout;
	private ImageView mposCheckImage, xjlCheckImage;
	private String userCode;
	
	private void setupActionBar(){
		android.support.v7.app.ActionBar ab = getSupportActionBar();    
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle(R.string.userinfo_sign);
		Resources resource = getResources();   
		Drawable background_index = resource.getDrawable(R.drawable.ationbar_bg);
		ab.setBackgroundDrawable(background_index);  
	}
	

	@Override
	public void initViews() {
		// Must be loaded before the preference keys below are built; an empty code still builds a
		// key, just with no user suffix.
		userCode = PrefsUtils.getStringPref(getApplicationContext(), getString(R.string.user_code), ""); 
		mposSignLayout = (RelativeLayout)findViewById(R.id.rl_sign_mpos);
		phoneSignLayout = (RelativeLayout)findViewById(R.id.rl_sign_phone);		
		mposCheckImage = (ImageView)findViewById(R.id.iv_check_mpos);
		xjlCheckImage = (ImageView)findViewById(R.id.iv_check_xjl);	
		mposSignLayout.setOnClickListener(this);
		phoneSignLayout.setOnClickListener(this);
		//默认值为true，则选择mpos刷卡，否则是小精灵
		boolean isMposSign = PrefsUtils.getBooleanPref(this, getResources().getString(R.string.sign_mpos)+userCode, true);
		// GONE rather than INVISIBLE, so the hidden check image takes no space in its row.
		if(isMposSign){
			mposCheckImage.setVisibility(View.VISIBLE);
			xjlCheckImage.setVisibility(View.GONE);
		}else{
			mposCheckImage.setVisibility(View.GONE);
			xjlCheckImage.setVisibility(View.VISIBLE);
		}
	}

	 @Override
	public void loadData() {
		
	}

	 @Override
	 public void onClick(View v) {
		 switch(v.getId()){
		 // Updates the check images at once and saves both preferences with no confirm step;
		 // tapping the row already chosen writes the same values again.
		 case R.id.rl_sign_mpos:
			 mposCheckImage.setVisibility(View.VISIBLE);
			 xjlCheckImage.setVisibility(View.GONE);
			 PrefsUtils.putBooleanPref(this, getResources().getString(R.string.sign_mpos)+userCode, true);
			 PrefsUtils.putStringPref(getApplicationContext(), getString(R.string.bluetooth_print_auto_nonauto)+userCode, getString(R.string.bluetooth_print_device_auto));
			 break;
		 case R.id.rl_sign_phone:
			 mposCheckImage.setVisibility(View.GONE);
			 xjlCheckImage.setVisibility(View.VISIBLE);
			 PrefsUtils.putBooleanPref(this, getResources().getString(R.string.sign_mpos)+userCode, false);
			 // The phone choice always pairs with the non-automatic print setting, just as mpos
			 // pairs with the automatic one.
			 PrefsUtils.putStringPref(getApplicationContext(), getString(R.string.bluetooth_print_auto_nonauto)+userCode, getString(R.string.bluetooth_print_device_non_auto));
			 break;
		 }
	 }
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_setting_sign);
		 setupActionBar();
	 }
	 
	
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	 	boolean handled = false;
	 	switch (item.getItemId()) { 
	 	// Up arrow closes the screen; the choice was already saved on tap.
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
