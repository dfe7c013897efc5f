/*
 * Prepares and uploads the authorization video for the second audit. It shows the text the legal
 * person must read and can pass that text to the messaging app. It launches the recorder under
 * request code 1 and, once a file is recorded, starts uploading it; a retry button then replaces
 * the record button. The upload URL lives in uploadSuccessUrl, preloaded from preferences under
 * the same agent-plus-sequence key SecondAuditActivity uses, and finishWithUploadResult hands it
 * back to that screen under uploadSucURL.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.capture.video.MediaRecorderActivity;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.photoupload.transfer.FileUploader;

/**
 * 视频认证页面
 */

@SuppressLint("NewApi") 
public class ReadyVieoActivity extends BaseActivity implements View.OnClickListener {
	
	private Button navBackButton;
	private TextView titleView;
	private Button readyButton;
	private TextView readMessageView;
	private TextView legalPersonView;
	private Button uploadButton;
	/**
	 * Empty by default; loadIntentData replaces it with a stored URL when one exists, and
	 * finishWithUploadResult returns whatever it holds at that moment.
	 */
	String uploadSuccessUrl="";
	private Button sendButton;
	private String readMessage="";
	private String legalPerson="";
	/**
	 * Local path reported by the recorder, kept so the upload button can send the same file again.
	 */
	private String uploadPath="";
	
	
	@SuppressLint("NewApi")
	private void setupActionBar() {
		 android.support.v7.app.ActionBar actionBar = getSupportActionBar();
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(false);
	        actionBar.setIcon((Drawable) null);
	        actionBar.setTitle("准备拍摄");
	        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}
	
	/**
	 * Ends with RESULT_OK and the current uploadSuccessUrl in the uploadSucURL extra;
	 * SecondAuditActivity reads that extra for its request code 2 and saves it. Package visibility
	 * lets other classes in this package call it.
	 */
	final void finishWithUploadResult() {
        Intent intent = new Intent();
		intent.putExtra("uploadSucURL", this.uploadSuccessUrl);
		this.setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Shows a progress dialog, then starts uploading the given file URI with a VideoUploadCallback
	 * that receives this activity; an exception thrown while starting is only printed.
	 */
	public void uploadFile(String uploadDir) {
		DialogUtils.showProgress(this, "加载中");
		FileUploader uploader = new FileUploader();
		uploader.setUploadListener(new VideoUploadCallback(this));
		try {
			uploader.upload(uploadDir, "https://client.payments.example/upload_server/upload.php");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void initViews() {
		navBackButton = (Button) findViewById(R.id.Button_nav_back);
		navBackButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.TextView_nav_title);
		titleView.setText("准备拍摄");
		legalPersonView=(TextView) findViewById(R.id.tv_legal_person);
		readMessageView=(TextView) findViewById(R.id.tv_readmsg);
		readyButton=(Button) findViewById(R.id.Button_ready);
		readyButton.setOnClickListener(this);
		uploadButton=(Button) findViewById(R.id.btn_video_upload);
		uploadButton.setVisibility(View.GONE);
		readyButton.setVisibility(View.VISIBLE);
		uploadButton.setOnClickListener(this);
		sendButton=(Button) findViewById(R.id.Button_send);
		sendButton.setOnClickListener(this);
		
	}
	@Override
	public void refreshViews() {
		// Needs initViews to have run first, since it writes to both text views; a missing
		// legalPerson extra is concatenated as the text null.
		readMessageView.setText(readMessage);
		legalPersonView.setText("提示：在拍摄授权视频的时候，请营业执照法人"+legalPerson+"阅读以下文字。");
	}

	@Override
	public void loadIntentData() {
		readMessage=getIntent().getStringExtra("readMsg");
		legalPerson=getIntent().getStringExtra("legalPerson");
		// The key is agentno + numberSequence + uploadSucURL, so A1 and 3 give A13uploadSucURL,
		// the key SecondAuditActivity writes; with nothing stored, the current empty value is
		// kept.
		this.uploadSuccessUrl=PrefsUtils.getStringPref(this, getIntent().getStringExtra("agentno")+getIntent().getStringExtra("numberSequence")+"uploadSucURL", uploadSuccessUrl);
		refreshViews();
	}
	
	
	public void openSmsApp(){
		Uri uri = Uri.parse("smsto:");
		Intent sms 
		 = new Intent(Intent.ACTION_VIEW, uri);
		sms.putExtra("sms_body", readMessage);
		sms.setType("vnd.android-dir/mms-sms"); 
		// Request code 2; onActivityResult does not act on it, so returning from the messaging app
		// changes nothing.
		startActivityForResult(sms,2); 
	}
	
	public void startVideoRecord(){
		Intent intent =new Intent(this,MediaRecorderActivity.class);
		// Passes 30 under timemx; request code 1 is the only code onActivityResult acts on.
		intent.putExtra("timemx", 30);
		startActivityForResult(intent,1);
	}
	
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data){
		// On RESULT_OK for code 1, data must be non-null; a cancelled recording leaves both
		// buttons as they were.
		if(requestCode==1&&resultCode==RESULT_OK)
		{
			uploadPath=data.getStringExtra("uploadPath");
			uploadFile("file://"+uploadPath);
			uploadButton.setVisibility(View.VISIBLE);
			readyButton.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.Button_nav_back:
			finish();
			break;
		case R.id.Button_send:
			openSmsApp();
			break;
		case R.id.Button_ready:
			startVideoRecord();
			break;
		case R.id.btn_video_upload:
			// Retries with the path from the most recent recording.
			uploadFile("file://"+uploadPath);
			break;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ready_video);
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

	/**
	 * Bound to the main looper and given this activity, so its messages are handled on the UI
	 * thread.
	 */
	Handler handler=new UploadHandler(this, Looper.getMainLooper());
	 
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
