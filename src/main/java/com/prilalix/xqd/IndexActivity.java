/*
 * Main screen with two tabs. Two text labels switch between a home fragment and a user-info
 * fragment that share one container. Each fragment is created on first use and the other is
 * hidden. On creation, the activity also reads update settings stored in preferences. Depending on
 * them, it starts an APK download, asks the user first, or shows a forced-update dialog. It
 * uploads the push client id when the per-user record is empty, and it starts InitThread. Exiting
 * takes two Back presses within two seconds.
 */
package com.prilalix.xqd;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.HomeFragment;
import com.prilalix.userinfo.UserInfoFragment;
import com.prilalix.xqd.common.download.DownloadServiceAPK;

public class IndexActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * These are opaque ARGB colors for the unselected and selected tab labels.
	 */
	private int normalColor = 0xff666666;   
	private int selectedColor = 0xff108fff;  
	private HomeFragment homeFragment;
	private UserInfoFragment userInfoFragment;

	private TextView userInfoText;  //用户中心标签
	private TextView homeText;   //首页标签
	/**
	 * Filled in initData from preferences. It is sent with the push registration and also forms
	 * the per-user client id key.
	 */
	String userCode="";
	/**
	 * The largest gap, in milliseconds, between two Back presses that still exits.
	 */
	private long exitInterval=2000;
	private long lastBackTime=0;
	
	/**
	 * Builds a push registration request from the client id, the user code and the device
	 * manufacturer, and sends it to the current Constants.apiUrl with a 30 second timeout.
	 * ClientIdSaveListener gets the activity, the context and the id; IndexErrorListener handles
	 * failures.
	 */
	private void uploadCid(Context context,String cliendId){
		
		String req = ParamBuilder.getPushRegisterParam(context,cliendId,userCode,Build.MANUFACTURER);
		VolleyNetwork network = VolleyNetwork.getInstance(context,context.getClass().getName());
		String logMessage="netGeTuiCidreq："+req;
		CommonUtils.logMessage(logMessage);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(req,
				new ClientIdSaveListener(IndexActivity.this,context,cliendId), new IndexErrorListener(IndexActivity.this));
	}

	/**
	 * Fragments that are still null were never created, so there is nothing to hide for them.
	 */
	private void hideFragments(FragmentTransaction transaction) {
	        if (homeFragment != null) {
	                transaction.hide(homeFragment);
	        }
	        if (userInfoFragment != null) {
	                transaction.hide(userInfoFragment);
	        }
	}
	
	/**
	 * Sends DownloadServiceAPK the stored download url, the stored md5 value and a storage path
	 * named after the package plus .apk. onBackground is true on checkUpdate's automatic Wi-Fi
	 * path and false when called from confirmWifiDownload.
	 */
	void startDownloadApk(boolean onBackground){
		String downloadApkSrcPath = CommonUtils.getStoragePath(IndexActivity.this,getPackageName()+".apk");
		String downloadUrl = PrefsUtils.getStringPref(IndexActivity.this, "download_url_shell", "");
		String md5 = PrefsUtils.getStringPref(IndexActivity.this, "md5_shell", "");
		Intent intent = new Intent(IndexActivity.this, DownloadServiceAPK.class);
		intent.putExtra("downloadApkSrcPath", downloadApkSrcPath);
		intent.putExtra("download_url", downloadUrl);
		intent.putExtra("md5_shell", md5);
		intent.putExtra("onBackground", onBackground);
		startService(intent);
	}
	
    /**
     * Resets both labels to normal and hides every existing fragment. It then highlights tab i and
     * adds that tab's fragment on first use, or shows the existing one, all in one transaction. A
     * value other than 0 or 1 leaves both tabs unselected and every fragment hidden.
     */
    private void selectTab(int i) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            resetTabColors();
            hideFragments(fragmentTransaction);
        switch (i) {
        case 0:
        		homeText.setTextColor(selectedColor);
        		// Bounds must be set by hand because setCompoundDrawables, unlike the
        		// WithIntrinsicBounds variant, does not size the drawable.
        		Drawable indexDrawable = getResources().getDrawable(R.drawable.icon_home_pressed);
        		indexDrawable.setBounds(0, 0, indexDrawable.getMinimumWidth(), indexDrawable.getMinimumHeight());
        		homeText.setCompoundDrawables(null, indexDrawable, null, null);
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    // Both fragments go into the same container and only visibility separates
                    // them, so later taps reuse the same instance.
                    fragmentTransaction.add(R.id.id_fragment_0, homeFragment);
                } else {
                    fragmentTransaction.show(homeFragment);
                }
                break;
        case 1:
        		Drawable userInfoDrawable = getResources().getDrawable(R.drawable.icon_userinfo_center_pressed);
        		userInfoDrawable.setBounds(0, 0, userInfoDrawable.getMinimumWidth(), userInfoDrawable.getMinimumHeight());
        		userInfoText.setCompoundDrawables(null, userInfoDrawable, null, null);
        		userInfoText.setTextColor(selectedColor);
                if (userInfoFragment == null) {
                    userInfoFragment = new UserInfoFragment();
                    fragmentTransaction.add(R.id.id_fragment_0, userInfoFragment);
                } else {
                    fragmentTransaction.show(userInfoFragment);
                }
                break;
        }
        fragmentTransaction.commit();
    }

	/**
	 * This must run before selectTab, because selectTab and resetTabColors use the two labels
	 * looked up here.
	 */
	public void initViews() {
		getSupportActionBar().hide();
		homeText=(TextView)findViewById(R.id.home_text);
		userInfoText=(TextView)findViewById(R.id.userinfo_text);
		homeText.setOnClickListener(this);
		userInfoText.setOnClickListener(this);
	}
	
	/*检查版本更新*/
	public void checkUpdate(Context context){
		CommonUtils.logMessage("showUpdateMsg");
		String updateType = PrefsUtils.getStringPref(context, "update_type", "");
		String newShellVersion = PrefsUtils.getStringPref(context, "new_shell_version_shell", "");
		String downloadUrl = PrefsUtils.getStringPref(context, "download_url_shell", "");
		String updateMessage = PrefsUtils.getStringPref(IndexActivity.this, "update_tip_shell", "发现新版本是否更新？");
		// An update applies only when the stored version differs from the running version name and
		// a download url is stored. Type 1 or 3 takes the optional branch, type 2 the forced
		// branch, and any other type, including empty, only logs. Example: if the stored version
		// equals the running one, both branches are skipped whatever the type.
		if (!newShellVersion.equals(CommonUtils.getAppVersionName(IndexActivity.this)) && !"".equals(downloadUrl)
				&& ("1".equals(updateType) || "3".equals(updateType))) {
			//非强制更新
			CommonUtils.logMessage("非强制更新");
			// On Wi-Fi the optional update downloads without asking. On other networks a dialog
			// handled by IndexFirstCallback asks first.
			if ("wifi".equalsIgnoreCase(CommonUtils.getNetworkType(IndexActivity.this))) {
				startDownloadApk(true);
			} else {
				DialogUtils.showAlert(IndexActivity.this, null, updateMessage, "立即更新", "下次再说", new IndexFirstCallback(IndexActivity.this), false);
			}
		} else if (!newShellVersion.equals(CommonUtils.getAppVersionName(IndexActivity.this)) && "2".equals(updateType) && !"".equals(downloadUrl)) {
			//强制更新
			CommonUtils.logMessage("强制更新");
			// The forced branch offers update or exit, and IndexFinishCallback receives the
			// choice.
			DialogUtils.showAlert(IndexActivity.this, null, updateMessage, "立即更新", "退出", new IndexFinishCallback(IndexActivity.this), true);
		}else {
			 CommonUtils.logMessage("没有新版本");
		}
	}
	/**界面初始化*/
	@Override
	public void initData() {
		// The user code must be read first, because the per-user client id key below is built from
		// it.
		userCode= PrefsUtils.getStringPref(this, getString(R.string.user_code), "");
		/*检查版本更新*/
		checkUpdate(this);
		// The key is userCode followed by client_id, so user code 42 gives 42client_id. With an
		// empty user code it becomes client_id, the same key read next, so the upload condition
		// cannot hold.
		String old_client_id = PrefsUtils.getStringPref(this, userCode+"client_id", "");
		String newClientId = PrefsUtils.getStringPref(this, "client_id", "");
		/** 已获取clientId，但未上传服务器 **/
		if("".equals(old_client_id)&& !"".equals(newClientId)){
			uploadCid(IndexActivity.this,newClientId);
		}
		// Cache checks and log handling run off the main thread.
		InitThread initThread=new InitThread(IndexActivity.this);
		initThread.start();
		
	}

	/**重置标签文字颜色*/
	public void resetTabColors() {
		// Fresh normal-state drawables are fetched on each call and get the same explicit bounds
		// as in selectTab.
		Drawable indexDrawable1 = getResources().getDrawable(R.drawable.icon_home_normal);
		Drawable userInfoDrawable1 = getResources().getDrawable(R.drawable.icon_userinfo_center_normal);
		indexDrawable1.setBounds(0, 0, indexDrawable1.getMinimumWidth(), indexDrawable1.getMinimumHeight());
		userInfoDrawable1.setBounds(0, 0, userInfoDrawable1.getMinimumWidth(), userInfoDrawable1.getMinimumHeight());
		homeText.setTextColor(normalColor);
		homeText.setCompoundDrawables(null, indexDrawable1, null, null);
		userInfoText.setTextColor(normalColor);
		userInfoText.setCompoundDrawables(null, userInfoDrawable1, null, null);

	}
	/*确认wifi下载*/
	public void confirmWifiDownload() {
		// Off Wi-Fi, the user confirms through IndexRetryCallback. On Wi-Fi, the download starts
		// at once with onBackground false.
		if (!"wifi".equalsIgnoreCase(CommonUtils.getNetworkType(IndexActivity.this))) {
			DialogUtils.showAlert(IndexActivity.this, null,"检测到您当前不是wifi方式，是否下载?","下载", "取消", new IndexRetryCallback(IndexActivity.this), true);
		} else {
			startDownloadApk(false);
		}
	}
	/*强制更新停止程序*/
	public void finishIfForceUpdate(){
		// Only type 2, the forced branch of checkUpdate, closes the activity.
		String updateType = PrefsUtils.getStringPref(IndexActivity.this, "update_type", "");
		if ("2".equals(updateType)) {
			IndexActivity.this.finish();
		}
	}

	@Override
	public void loadData() {
		
	}
	@Override
	public void onBackPressed (){	
		// The first press records its time and shows a hint. A second press less than exitInterval
		// later, for example after 1500 ms, finishes the activity. At 2000 ms or more, the hint
		// shows again and the timer restarts. Because lastBackTime starts at 0, the very first
		// press always shows the hint.
		long thisExitTime=System.currentTimeMillis();
		if(thisExitTime - lastBackTime<exitInterval){
	    	IndexActivity.this.finish();
			super.onBackPressed();
		}else{
			Toast.makeText(IndexActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
			lastBackTime=thisExitTime;
		}
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.home_text:
			selectTab(0);
			break;
		case R.id.userinfo_text:
			selectTab(1);
			break;
		default:
			break;
		}
	}

	  @Override
      public void onConfigurationChanged(Configuration newConfig)
      {
              super.onConfigurationChanged(newConfig);
              // Requests portrait again whenever a configuration change is delivered to this
              // activity.
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	  	super.onCreate(savedInstanceState);
	  	setContentView(R.layout.main_fragment_layout);
	  	// The order matters: views first, then the home tab, which needs the labels, then data
	  	// loading and the update check.
	  	initViews();
	  	selectTab(0);
	  	initData();
	  }

}
