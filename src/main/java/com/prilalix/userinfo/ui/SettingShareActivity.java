/*
 * Shows a share button that opens a bottom dialog with Wx timeline, Wx session, QQ and Qzone
 * targets plus a cancel button, and hands each target to ShareManager. The dialog is kept in
 * shareDialog so that cancel and onDestroy can dismiss it. onDestroy then releases ShareManager's
 * Wx and Tencent registrations.
 */
package com.prilalix.userinfo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.userinfo.share.ShareManager;

public class SettingShareActivity extends com.prilalix.common.base.BaseActivity 
	implements View.OnClickListener{

	private TextView shareTitleText;
	private ShareManager shareHelper;
	private Dialog shareDialog;
	
	private void setupActionBar(){
		android.support.v7.app.ActionBar ab = getSupportActionBar();    
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle(R.string.userinfo_share);
		Resources resource = getResources();   
		Drawable background_index = resource.getDrawable(R.drawable.ationbar_bg);
		ab.setBackgroundDrawable(background_index);  
	}
	
	/**
	 * Relies on shareTitleText having been assigned by initViews.
	 */
	private void bindClickListeners(){
		shareTitleText.setOnClickListener(this);
	}
	
	/**
	 * Builds, shows and returns a new dialog on every call. The 10000 px minimum width is wider
	 * than a screen, so the content widens to what the window allows, and gravity BOTTOM places
	 * the dialog at the foot of the screen. requestWindowFeature must come before setContentView,
	 * or Android throws.
	 */
	public Dialog showShareDialog(Context context) {
		Dialog dialog = new Dialog(context);
		LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_share_item_view, null);
		linearLayout.setMinimumWidth(10000);	 
		bindShareItemClicks(linearLayout);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(linearLayout);
		dialog.show();
		return dialog;
	}
	
	/**
	 * All five items route to this activity's onClick, so the ids there must match those in
	 * dialog_share_item_view.
	 */
	public void bindShareItemClicks(LinearLayout linearLayout){
		RelativeLayout rl1,rl2,rl3,rl4;
		rl1 = (RelativeLayout)linearLayout.findViewById(R.id.rl_share_weixin);
		rl2 = (RelativeLayout)linearLayout.findViewById(R.id.rl_share_weixin_friend);
		rl3 = (RelativeLayout)linearLayout.findViewById(R.id.rl_share_qq);
		rl4 = (RelativeLayout)linearLayout.findViewById(R.id.rl_share_qone);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		Button cancel = (Button)linearLayout.findViewById(R.id.btn_cancel_share);
		cancel.setOnClickListener(this);
	}

	@Override
	public void initViews() { 
		shareTitleText = (TextView)findViewById(R.id.tv_2);
		Button shareButton = (Button)findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);
		shareHelper = ShareManager.getInstance(this); 
	}

	 @Override
	public void loadData() {
		
	}

	 @Override
	 public void onClick(View v) {
		 switch(v.getId()){
		 case R.id.btn_share:
			 // A second tap replaces the reference, so cancel and onDestroy only reach the latest
			 // dialog.
			 shareDialog = showShareDialog(this);
			 break;
		 case R.id.rl_share_weixin:
			 // Each share registers with its SDK just before sharing; the matching release happens
			 // in onDestroy.
			 shareHelper.registerWx();
			 shareHelper.shareDefaultToWxTimeline();
			 break;
		 case R.id.rl_share_weixin_friend:
			 shareHelper.registerWx();
			 shareHelper.shareDefaultToWxSession();
			 break;
		 case R.id.rl_share_qq:
			 shareHelper.initTencent();
			 shareHelper.shareToQq();
			 break;
		 case R.id.rl_share_qone:
			 shareHelper.initTencent();
			 shareHelper.shareToQzone();
			 break;
		 case R.id.btn_cancel_share:
			 if(shareDialog != null){ 
				 shareDialog.dismiss();
			 }
			 break;
		 }
	 }
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_setting_share);
		 setupActionBar();
		 bindClickListeners();
	 }
	 
	 @Override
	 protected void onDestroy() {
		 // The dialog is dismissed before super.onDestroy so its window is not leaked along with
		 // the activity.
		 if(shareDialog != null && shareDialog.isShowing()){
			 shareDialog.dismiss();
		 }
		 super.onDestroy();
		 // shareHelper is set in initViews.
		 shareHelper.unregisterWx();
		 shareHelper.releaseTencent();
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
	 	MobclickAgent.onPause(this);
	 }
	 	
	 @Override
	 public void onResume() {
	 	super.onResume();
	 	MobclickAgent.onResume(this);
	 }
}
