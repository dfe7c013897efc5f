/*
 * Shows one stored photo full screen with its upload status. It lets the user delete the photo or
 * keep it for upload, and returns the choice to the caller as an activity result. readIntentExtras
 * loads the record by database id. onCreateOptionsMenu creates the clear item and only then calls
 * refreshState, because refreshState sets that item's visibility. When an item exists,
 * refreshState registers an UploadReceiver whose PreviewProgressCallback forwards events for this
 * item's task sign to PreviewHandler. onDestroy releases the receiver and the photo bitmap.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.photoupload.dao.DaoProvider;
import com.prilalix.xqd.common.photoupload.state.UploadPackage;
import com.prilalix.xqd.common.photoupload.transfer.UploadReceiver;

public class PhotoUploadPrieviewActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Path of the photo file, taken from the "imgPath" extra and decoded in loadPhoto.
	 */
	private String imagePath = "";
	private int itemId = -1;
	private String imageType = "";
	private ImageView photoView;
	/**
	 * Decoded in initViews to fit 480 by 800.
	 */
	private Bitmap watermarkBitmap;
	private Bitmap photoBitmap;
	
	private View loadingView;
	private RelativeLayout footerLayout;
	private Button uploadKeepButton;
	private TextView statusText;
	
	/**
	 * Package-private so that PreviewDeleteCallback and PreviewProgressCallback can read it. When
	 * it is null, refreshState skips all status drawing.
	 */
	UploadPackage currentItem;
	
	/**
	 * Sent back unchanged under "currentAdapterIndex" in every result.
	 */
	private int adapterIndex = 0;
	
	/**
	 * Created in onCreateOptionsMenu. refreshState dereferences it, so it must exist before that
	 * call.
	 */
	MenuItem clearMenuItem;
	
	/**
	 * Non-null only after registerUploadReceiver. onDestroy uses the null state to skip
	 * unregistering.
	 */
	private UploadReceiver uploadReceiver;
	
	/**
	 * Application object whose upload hash decides the footer state and is cleaned up on delete.
	 */
	QDPayPluginApp app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(QDPayPluginApp)getApplication();
		this.setContentView(R.layout.activity_xcs_prieview);
		setupActionBar();

	}
	
	/**
	 * The up arrow enabled here is handled as finish in onOptionsItemSelected.
	 */
	private void setupActionBar(){
		android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle("照片预览");
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ationbar_bg));
	}

	/**
	 * Starts with the loading view shown and the footer and status text hidden. refreshState later
	 * reveals the controls that fit the item.
	 */
	@Override
	public void initViews() {
		// 加载图片
		watermarkBitmap = CommonUtils.decodeScaledResource(this, R.drawable.bitmap_water, 480, 800);
		photoView = (ImageView) this.findViewById(R.id.iv_photo);
		uploadKeepButton = (Button) this.findViewById(R.id.btnUploadKeep);
		
		statusText = (TextView) findViewById(R.id.TextViewStatus);
		footerLayout = (RelativeLayout) this.findViewById(R.id.priewviewfoot);
		
		loadingView = this.findViewById(R.id.lodingView);
		loadingView.setVisibility(View.VISIBLE);

		footerLayout.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);
		
		uploadKeepButton.setOnClickListener(this);
	}

	@Override
	public void readIntentExtras() {
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("imgPath");
		itemId = intent.getIntExtra("id", -1); // the index of db
		imageType = intent.getStringExtra("imgtype");
		adapterIndex = intent.getIntExtra("currentAdapterIndex", 0);
		
		// A database read on the calling thread. Its result drives refreshState, returnResult and
		// the delete path.
		currentItem = DaoProvider.getInstance(this).getImgInfoDao().findById(itemId);
	}
	
	/**
	 * When the upload hash is empty, only two outcomes remain: status 2 hides the footer, and any
	 * other status shows the upload button. When the hash has entries, 1 shows progress, 0 shows
	 * waiting, 2 shows done, and any other value, such as the -1 written by the keep button, shows
	 * the button. Example: the hash holds one entry and the status is 1, so showUploadProgress(0)
	 * shows the plain uploading text.
	 */
	public void refreshState() {
		loadPhoto();
		
		if(currentItem != null) {
			// 任务状态：0 等待上传，1 上传中，2 已完成
			if(app.getUploadHash().size() == 0) {
				if(currentItem.getUploadStatus() != 2) {
					showUploadButton();
				} else {
					footerLayout.setVisibility(View.GONE);
				}				
			} else {
				if(currentItem.getUploadStatus() == 1) {
					showUploadProgress(0);
				} else if(currentItem.getUploadStatus() == 0) {
					statusText.setText("等待上传");
					statusText.setVisibility(View.VISIBLE);
					uploadKeepButton.setVisibility(View.GONE);
					footerLayout.setVisibility(View.VISIBLE);
				} else if(currentItem.getUploadStatus() == 2) {
					showUploadDone();
				} else {
					statusText.setVisibility(View.GONE);
					uploadKeepButton.setVisibility(View.VISIBLE);
					footerLayout.setVisibility(View.VISIBLE);
				}			
			}
			// The key is the item's upload key plus "complete", the same suffix the grid screen
			// uses. When the flag is set, clearing is hidden.
			if(PrefsUtils.getBooleanPref(this, currentItem.getUploadKey() + "complete", false)){				
				clearMenuItem.setVisible(false);
			}else {
				clearMenuItem.setVisible(true);
			}
			loadingView.setVisibility(View.GONE);
			// Registered only when an item was found. Without an item, uploadReceiver stays null.
			registerUploadReceiver();
		}
		
	}
	
	public void registerUploadReceiver() {
		// 注册上传状态改变记录
		uploadReceiver = new UploadReceiver();
		uploadReceiver.setListener(new PreviewProgressCallback(this));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.net.xcs.intent.action.upload_process");	
		intentFilter.addAction("cn.net.xcs.intent.action.upload_process_complete");
		intentFilter.addAction("cn.net.xcs.intent.action.upload_process_fail");
		// Maximum priority makes this receiver among the first offered ordered broadcasts with
		// these actions.
		intentFilter.setPriority(Integer.MAX_VALUE);
		this.registerReceiver(uploadReceiver, intentFilter);
	}
	
	public void showUploadButton() {
		statusText.setVisibility(View.GONE);
		uploadKeepButton.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 100 switches to the done view. Values from 1 to 99 show the number, for example 40 gives
	 * "图片上传中...40%", and 0 or less shows the text without a number. The upload button's visibility
	 * is left as it was.
	 */
	public void showUploadProgress(int percent) {
		if(percent == 100) {
			showUploadDone();
		} else {
			if(percent > 0) {
				statusText.setText("图片上传中..."+percent+"%");
			} else {
				statusText.setText("图片上传中...");
			}
			statusText.setVisibility(View.VISIBLE);
			footerLayout.setVisibility(View.VISIBLE);			
		}		
	}
	
	public void showUploadDone() {
		statusText.setText("已完成");
		statusText.setVisibility(View.VISIBLE);
		uploadKeepButton.setVisibility(View.GONE);
		footerLayout.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Both branches decode the path scaled to fit 480 by 800. photoBitmap keeps the reference so
	 * onDestroy can recycle it.
	 */
	public void loadPhoto() {
		//显示压缩图
		if("jpg".equals(imageType)) {
			photoBitmap = CommonUtils.decodeScaledPath(imagePath, 480, 800);
			photoView.setImageBitmap(photoBitmap);
		} else {
			try{
				photoBitmap = CommonUtils.decodeScaledPath(imagePath, 480, 800);
				photoView.setImageBitmap(photoBitmap);
				
			}catch(Throwable t){
	            t.printStackTrace();
	            photoBitmap = CommonUtils.decodeScaledPath(imagePath, 480, 800);
	            photoView.setImageBitmap(photoBitmap);
	        }
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnUploadKeep:
	
				// Writes status -1 by task sign before returning, so refreshState treats this item
				// as not waiting, not uploading and not done. Assumes currentItem is non-null.
				DaoProvider.getInstance(this).getImgInfoDao().updateUploadStatus(currentItem.getTaskSign(), -1);
				
				returnResult("uploadKeep");

	
				break;
			default:
			
				break;
		}
	}
	
	/**
	 * Sends RESULT_OK with the method string and the adapter index, plus the item's database index
	 * when an item was loaded, then closes the screen.
	 */
	void returnResult(String uploadResult) {
		Intent data = new Intent();
		data.putExtra("uploadMethod", uploadResult);
		data.putExtra("currentAdapterIndex", adapterIndex);
		if(currentItem != null) {
			data.putExtra("id", currentItem.getIndex());
		}
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item must be assigned before refreshState runs at the end of this method.
		clearMenuItem = menu.add("清空");
		android.support.v4.view.MenuItemCompat.setShowAsAction(clearMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		clearMenuItem.setIcon(R.drawable.abc_ic_clear);
		clearMenuItem.setOnMenuItemClickListener(new ClearMenuItemListener(this));
		refreshState();
		return true;
	}
	
	/**
	 * Does nothing when no item was loaded. The dialog's confirm button runs
	 * PreviewDeleteCallback.
	 */
	final void confirmDelete(){
		if(currentItem != null) {
			DialogUtils.showAlert(this, "提示", "确认删除该图片？", "确认", "取消",
					new PreviewDeleteCallback(this), true);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resetting to null after unregistering keeps a later check from unregistering twice.
		if(uploadReceiver != null) {
			this.unregisterReceiver(uploadReceiver);
			uploadReceiver = null;
		}
		// The isRecycled check stops the same bitmap from being recycled twice.
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
			photoBitmap = null;
        }
		
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The up arrow closes the screen without calling setResult.
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	/**
	 * Bound to the main looper, so handleMessage always touches views on the UI thread.
	 * Package-private for PreviewProgressCallback.
	 */
	Handler handler = new PreviewHandler(this, Looper.getMainLooper());
	
	@Override
	public void onPause() {
		super.onPause();
		// Reports pause and resume to an analytics agent alongside the lifecycle.
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

}
