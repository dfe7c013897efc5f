/*
 * Collects the two items a second audit needs, ID card photos and an authorization video, then
 * submits them. Progress is kept in preferences under keys built from getRecordKey (agent number
 * plus sequence). group_gid holds the photo group id, whose groupId + complete flag marks the
 * photos as done, and uploadSucURL holds the video URL returned by ReadyVieoActivity.
 * loadIntentData and onActivityResult read these keys to show a success icon for each item, and
 * the audit button submits only when both items are present. routeResult opens the in-review
 * screen or the result screen for a status response.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.photoupload.activity.PhotoActivityV2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二次审核页面
 */

@SuppressLint("NewApi") 
public class SecondAuditActivity extends BaseActivity implements View.OnClickListener {
	
	private Button navBackButton;
	private TextView titleView;
	private ImageView idCardImage;
	private ImageView videoImage;
	private RelativeLayout idCardLayout;
	private RelativeLayout videoLayout;
	private Button auditButton;
	/**
	 * Photo group id read from preferences; it stays empty until a stored id exists, and it forms
	 * part of the key groupId + complete.
	 */
	private String groupId="";
	private String currentMark="";
	private String userTicket="";
	private String agentNo="";
	private String numberSequence="";
	private String readMessage="";
	private String errorType="";
	private String legalPerson="";
	/**
	 * Video URL; empty means no video has been uploaded yet.
	 */
	private String uploadUrl="";
	
	@SuppressLint("NewApi")
	private void setupActionBar() {
		 android.support.v7.app.ActionBar actionBar = getSupportActionBar();
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(false);
	        actionBar.setIcon((Drawable) null);
	        actionBar.setTitle("二次审核");
	        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}
	
	/**
	 * No status key opens nothing, 审核中 (in review) opens the in-progress screen, and anything else
	 * opens the result screen with the full response.
	 */
	public void routeResult(JSONObject response){
		try {
			if(response.has("状态")){
				if("审核中".equals(response.getString("状态"))){
					openCheckDoing(response);
				}else{
					openCheckOk(response);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void openCheckDoing(JSONObject response){
		Intent intent =new Intent(this,CheckResultDoingActivity.class);
		intent.putExtra("agentno", this.agentNo);
		intent.putExtra("userticket", this.userTicket);
		intent.putExtra("resultJson",response.toString());
		this.startActivity(intent);
	}
	
	public void openCheckOk(JSONObject response){
		Intent intent =new Intent(this,CheckResultOKActivity.class);
		intent.putExtra("agentno", this.agentNo);
		intent.putExtra("userticket", this.userTicket);
		intent.putExtra("resultJson",response.toString());
		this.startActivity(intent);
	}
	
	
	@Override
	public void initViews() {
		navBackButton = (Button) findViewById(R.id.Button_nav_back);
		navBackButton.setOnClickListener(this);
		
		auditButton=(Button) findViewById(R.id.btn_second_audit);
		auditButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.TextView_nav_title);
		titleView.setText("二次审核");
		idCardLayout=(RelativeLayout) findViewById(R.id.RelativeLayout_IdCard);
		idCardLayout.setOnClickListener(this);
		videoLayout=(RelativeLayout) findViewById(R.id.RelativeLayout_video);
		videoLayout.setOnClickListener(this);
		idCardImage=(ImageView) findViewById(R.id.ImageView_idcard_ask);
		videoImage=(ImageView) findViewById(R.id.ImageView_video_ask);
	}

	@Override
	public void refreshViews(){
		// The photo flag key is groupId + complete; when groupId is empty, the key is just
		// complete.
		if(PrefsUtils.getBooleanPref(this,groupId+"complete", false)){
			idCardImage.setBackgroundResource(R.drawable.status_suc);
		}
		// Any non-empty stored URL counts as an uploaded video.
		if(!"".equals(uploadUrl))
		videoImage.setBackgroundResource(R.drawable.status_suc);
	}
	
	@Override
	public void loadIntentData() {
		userTicket = this.getIntent().getStringExtra("userticket");
		agentNo = this.getIntent().getStringExtra("agentno");
		numberSequence = this.getIntent().getStringExtra("numberSequence");
		currentMark=this.getIntent().getStringExtra("currentMark");
		errorType=this.getIntent().getStringExtra("errorType");
		readMessage=this.getIntent().getStringExtra("readMsg");
		legalPerson=this.getIntent().getStringExtra("legalPerson");
		// Both reads use the record key, so agentno and numberSequence must be loaded first; for
		// example, A1 and 3 give A13group_gid and A13uploadSucURL.
		groupId=PrefsUtils.getStringPref(this,this.getRecordKey()+"group_gid","");
		uploadUrl=PrefsUtils.getStringPref(this,this.getRecordKey()+"uploadSucURL",uploadUrl);
		refreshViews();
	}

	@Override
	public void onClick(View v) {

		
		switch (v.getId()) {
		case R.id.Button_nav_back:
			finish();
			break;
		case R.id.RelativeLayout_video:
			openReadyVideo();
			break;
		case R.id.RelativeLayout_IdCard:
			openPhotoCapture();
			break;
		case R.id.btn_second_audit:
			// Photos are checked before the video, so when neither is done, only the photo prompt
			// appears.
			if(!PrefsUtils.getBooleanPref(this,groupId+"complete", false)){
				showToast("请拍摄照片");
				break;
			}
			if(uploadUrl==null||"".equals(uploadUrl)){
				showToast("请拍摄视频");
				break;
			}
			submitSecondAudit();
			break;
		}

	}
	
	public void openReadyVideo(){
		Intent intent =new Intent(this,ReadyVieoActivity.class);
		intent.putExtra("readMsg", readMessage);
		intent.putExtra("legalPerson", legalPerson);
		intent.putExtra("agentno", this.agentNo);
		intent.putExtra("userticket", this.userTicket);
		intent.putExtra("numberSequence", this.numberSequence);
		// Request code 2. ReadyVieoActivity returns the URL under uploadSucURL, and it receives
		// numberSequence so it can preload the same stored URL.
		startActivityForResult(intent,2);
	}
	
	public void openPhotoCapture(){
		Intent intent =new Intent(SecondAuditActivity.this,PhotoActivityV2.class);
		intent.putExtra("agentno", this.agentNo);
		intent.putExtra("userticket", this.userTicket);
		// Only an empty sequence is replaced with 1, and the change persists, so getRecordKey uses
		// the new value from then on; a null sequence is passed on unchanged.
		if("".equals(this.numberSequence)){
			this.numberSequence="1";
		}
		intent.putExtra("numberSequence",this.numberSequence);
		intent.putExtra("callType", "小财神提额二次审核");
		// Request code 1; onActivityResult reads the outcome from preferences, not from data.
		this.startActivityForResult(intent,1);
	}
	
	public void queryAudit(){

		// Sends the audit-status request with SecondAuditResponseListener and
		// SecondAuditErrorListener, both given this activity, using a 30 s timeout.
		DialogUtils.showProgress(this, "加载中");

		String creditAuditParam=ParamBuilder.getCreditAuditStatusParam(this,this.agentNo,this.userTicket);
		VolleyNetwork vNetwork=VolleyNetwork.getInstance(
				this.getContext(),this.getContext().getClass().getName());
		CommonUtils.logMessage("req："+creditAuditParam);
		vNetwork.setBaseUrl(Constants.apiUrl);
		vNetwork.setTimeoutMs(30000);

		vNetwork.sendRequest(creditAuditParam,new SecondAuditResponseListener(this),new SecondAuditErrorListener(this));
	}
	
	public void submitSecondAudit(){

		DialogUtils.showProgress(this, "加载中");
		// One request built by getWithdrawParam carries the agent number, ticket, errorType,
		// groupId, sequence, currentMark and video URL; onClick calls this only after both checks
		// pass.
		String creditAuditParam=ParamBuilder.getWithdrawParam(this,this.agentNo,this.userTicket,this.errorType,this.groupId,this.numberSequence,this.currentMark,this.uploadUrl);
		VolleyNetwork vNetwork=VolleyNetwork.getInstance(
				this.getContext(),this.getContext().getClass().getName());
		CommonUtils.logMessage("req："+creditAuditParam);
		vNetwork.setBaseUrl(Constants.apiUrl);
		vNetwork.setTimeoutMs(30000);

		vNetwork.sendRequest(creditAuditParam,new SecondAuditSubmitListener(this),new SecondAuditStatusErrorListener(this));
	}
	
	public String getRecordKey(){
		// Plain concatenation with no separator, so agentNo A1 and sequence 23 give A123; a null
		// part becomes the text null.
		return this.agentNo+this.numberSequence;
	}
	
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 2&&resultCode==RESULT_OK) {
	      // The icon is set on RESULT_OK even when data is null; the URL is updated and saved only
	      // when data is present.
	      videoImage.setBackgroundResource(R.drawable.status_suc);
	      if(data!=null){
	    	  uploadUrl=data.getStringExtra("uploadSucURL");
	    	  // Saving under the record key lets loadIntentData and ReadyVieoActivity find the URL
	    	  // again later.
	    	  PrefsUtils.putStringPref(this,this.getRecordKey()+"uploadSucURL",uploadUrl);
	      }
	    }
	    // Any result code is handled here as long as data is non-null. groupId is reread, and the
	    // icon is set only when the group id is non-empty and its complete flag is true.
	    if(requestCode == 1){
		    //身份证成功状态显示
		    if (data != null) {
		    	groupId=PrefsUtils.getStringPref(this,this.getRecordKey()+"group_gid","");
		    	if(!"".equals(groupId)){
					if(PrefsUtils.getBooleanPref(this,groupId+"complete", false)){
						idCardImage.setBackgroundResource(R.drawable.status_suc);
					}
		    	}
			}
	    }
	  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_audit);
		setupActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: 
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports pause and resume to the analytics agent so its session timing follows this
		// screen.
		MobclickAgent.onPause(this);
	}
	@Override
    public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
    }
}
