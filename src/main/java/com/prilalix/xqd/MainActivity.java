/*
 * Splash screen that decides where the user goes next. onCreate saves device info and shows a
 * stored splash image whose time window contains the current time. It then schedules
 * MainStartRunnable after splashDelay, starts location, restores the last stored API url and
 * starts MainInitThread. routeStartPage chooses the guide pager, a status request, the index
 * screen or a login screen. The choice depends on the stored user code, ticket, phone number and
 * guide flag. Guide results return through onActivityResult under request codes 101 and 102.
 */
package com.prilalix.xqd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.location.LocationHelper;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.UrlChecker;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.model.SplashItem;
import com.prilalix.userinfo.lock.manager.GestureLockManager;
import com.prilalix.userinfo.login.ui.LoginActivity;
import com.prilalix.userinfo.login.ui.LoginCancelActivity;
import com.prilalix.widget.userguide.UserGiudeActivity;
import com.prilalix.xqd.common.download.DownloadServiceSplshScreen;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * The delay in milliseconds before MainStartRunnable runs. loadSplashImage raises it to 5000
	 * when it shows an image, which is why it runs before postDelayed reads this value. The field
	 * is static, so the raised value stays for the rest of the process.
	 */
	private static int splashDelay = 2000;// 闪屏延时
	/**
	 * Appended to the phone number to form the per-user flag key, so phone 123 gives 123reg_done.
	 */
	private final String regDoneSuffix="reg_done";
	private GestureLockManager lockManager;
	/**
	 * Holds the location JSON read in onCreate, which checkFramework sends as a separate
	 * parameter.
	 */
	private String deviceId;//定位信息
	String phoneNo;
	String userCode;
	
	private LinearLayout splashLayout;

	/**
	 * The request code tells onActivityResult which branch to take when the guide returns.
	 */
	private void startGuide(int requestCode){
		Intent intent = new Intent(MainActivity.this,UserGiudeActivity.class);
		startActivityForResult(intent, requestCode);
	}
	
	void startSplashDownload(String url,String path){
		CommonUtils.logMessage("startDownLoadService");
		Intent intent = new Intent(MainActivity.this,DownloadServiceSplshScreen.class);
		intent.putExtra("splashscreenPath", path);
		intent.putExtra("download_url",url);
		startService(intent);
	}

	/**
	 * routeStartPage passes the phone number as userId. MainRegisterResponseListener gets the
	 * guide flag to act on the reply, and MainNetErrorListener handles failures.
	 */
	private void sendLoginRequest(String userId,boolean isUseGuide){
		String httpRequest = ParamBuilder.getUserStatusParam(userId);
		VolleyNetwork network = VolleyNetwork.getInstance(MainActivity.this,getClass().getName());
		String logMessage="req："+httpRequest;
		CommonUtils.logMessage(logMessage);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(httpRequest,
				new MainRegisterResponseListener(MainActivity.this,isUseGuide),
				new MainNetErrorListener(MainActivity.this));
	}
	
	@SuppressLint("NewApi")
    private void loadSplashImage(){
		CommonUtils.logMessage("loadSplash");
		final String key = getResources().getString(R.string.splashscreen);

		String splashScreenStr = PrefsUtils.getStringPref(this, key, null);
		CommonUtils.logMessage("loadSplashresult："+splashScreenStr);
		List<SplashItem> splashList = CommonUtils.loadSplashList(this, splashScreenStr);
		Drawable backgroundDrawBitmap = null;
		for(SplashItem item:splashList){
			// Item times are compared in Unix seconds, hence the division. The start is inclusive
			// and the end exclusive, so start 100 and end 200 match at times 100 through 199.
			long nowTime=System.currentTimeMillis()/1000;
			if(nowTime>=Long.parseLong(item.getStartTime())&&nowTime<Long.parseLong(item.getEndTime())){
				try {
					/**加载背景**/
					String path = this.getFilesDir()+"/"+item.getId()+".png"; 
					CommonUtils.logMessage("showSplashScreen_path:"+path);
					// FileInputStream throws if the file is missing. The catch below absorbs that,
					// and the loop moves on to the next item, so the first item with a readable
					// image wins.
					InputStream in = new FileInputStream(path);
				    if(in!= null&&!"".equals(in)){
				    	Bitmap bitmap = CommonUtils.decodeStreamBitmap(in);
				    	in.close();
				    	backgroundDrawBitmap = CommonUtils.toDrawable(bitmap);
				    	break;
				    }
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		// With no image, the default background stays and splashDelay is left unchanged.
		if(backgroundDrawBitmap!=null){
			 CommonUtils.logMessage("showSplashScreen_Drawable:"+backgroundDrawBitmap);
			 splashDelay=5000;
			 // setBackground exists only from API 16; older devices use the deprecated setter.
			 if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				 splashLayout.setBackgroundDrawable(backgroundDrawBitmap);
			 }else{
				 splashLayout.setBackground(backgroundDrawBitmap);
			 }
		}
	}
	
	final void checkFramework(){
		CommonUtils.logMessage("doNetCheckFramework");
		// Sends the app version, device id, OS version and location JSON to a fixed update
		// endpoint of its own rather than Constants.apiUrl.
		String httpRequest = ParamBuilder.getCheckShellVersionParam(this, CommonUtils.getAppVersionName(this),CommonUtils.getDeviceId(this), CommonUtils.getOsVersion(),deviceId,"");	
		VolleyNetwork network = VolleyNetwork.getInstance(MainActivity.this,getClass().getName());
		String logMessage = "req："+httpRequest;
		CommonUtils.logMessage(logMessage);
		network.setBaseUrl("https://update.paycenter.example/entry.php");
		network.setTimeoutMs(30000);
		network.sendRequest(httpRequest,new MainUpdateResponseListener(MainActivity.this),new MainUpdateErrorListener(MainActivity.this));
	}
	/**根据用户状态，跳转至相应页面**/
	public void routeStartPage() {
		userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code), "");
		boolean hasUserCode = false;
		if (!"".equals(userCode)) {
			hasUserCode = true;
		}
		String userTicket = PrefsUtils.getStringPref(this,getString(R.string.user_ticket), "");
		boolean hasUserTicket = false;
		if (!"".equals(userTicket)) {
			hasUserTicket = true;
		}
		phoneNo =PrefsUtils.getStringPref(this,getResources().getString(R.string.phone_no), "");
		// This defaults to true, so a first launch with nothing stored shows the guide.
		boolean isNeedSlide = PrefsUtils.getBooleanPref(this,getString(R.string.guide_slide), true);

		/*设置异常捕获默认id*/
		CrashReport.setUserId(userCode);
		CommonUtils.logMessage("hasUserCode"+hasUserCode);
		CommonUtils.logMessage("hasUserTickey"+hasUserTicket);
		CommonUtils.logMessage("isNeedSlide"+isNeedSlide);
		
		// With both user code and ticket, a pending guide opens with code 101. Otherwise, a phone
		// number already flagged reg_done triggers a status request, and an unflagged one opens
		// the index directly. Without both, a pending guide opens with code 102. Otherwise, a
		// stored phone number leads to LoginCancelActivity and no phone number leads to
		// LoginActivity.
		if (hasUserCode && hasUserTicket) {
			if (isNeedSlide) {
				startGuide(101);
			} else {
				boolean reg_done=PrefsUtils.getBooleanPref(this, phoneNo+regDoneSuffix, false);
				/*发送登录请求*/
				if(reg_done){sendLoginRequest(phoneNo,isNeedSlide); }else{goIndex(false);}
			}
		} else {
			if (isNeedSlide) {
				startGuide(102);
			} else {
				if (!"".equals(phoneNo)) {
					startActivity(new Intent(MainActivity.this,LoginCancelActivity.class));
					finish();
				} else {
					this.goLogin(false);
				}
			}
		}
	}
	public void showToast(String msg){
		Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Re-reads the phone number instead of using the field, hands it to the gesture lock manager
	 * and calls expireLock. It then sets that number's reg_done flag, so a later routeStartPage
	 * with stored credentials sends the status request instead of opening the index directly.
	 * isNeedSlide true also sets the index_use_guilder flag.
	 */
	public void goIndex(boolean isNeedSlide){
		String phoneNo = PrefsUtils.getStringPref(this, getString(R.string.phone_no), "");
		this.lockManager = GestureLockManager.getInstance(this);
		lockManager.setUserId(phoneNo);
		lockManager.expireLock();
		PrefsUtils.putBooleanPref(this, phoneNo+regDoneSuffix, true);
		if (isNeedSlide) {
			PrefsUtils.putBooleanPref(this,getString(R.string.index_use_guilder), true);
		}
		startActivity(new Intent(MainActivity.this, IndexActivity.class));
		finish();
	}

	public void  saveInstalledApp(){
		// The installed-app JSON is collected only while the stored value is empty, so it is built
		// at most once per stored value.
		if("".equals(PrefsUtils.getStringPref(MainActivity.this,getResources().getString(R.string.installapp), ""))){
			String appjson=CommonUtils.getUserAppsJson(MainActivity.this);
			PrefsUtils.putStringPref(MainActivity.this, getResources().getString(R.string.installapp), appjson); 
		}			
	}
	
	/**
	 * Sends the screen size in pixels, the device id and the user code. SplashResponseListener
	 * also receives the splash string passed in by the caller.
	 */
	public void uploadScreenInfo(String splashScreenStr){
		//长宽px
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		CommonUtils.logMessage("width:"+width);
		CommonUtils.logMessage("height:"+height);
		String httpaUserid = PrefsUtils.getStringPref(this, getString(R.string.user_code), "");
		String httpjson = ParamBuilder.getSplashParam(this, width, height,
				CommonUtils.getDeviceId(this),  httpaUserid);
		VolleyNetwork network = VolleyNetwork.getInstance(this,getClass().getName());
		String logMessage="闪屏req："+httpjson;
		CommonUtils.logMessage(logMessage);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(httpjson,
				new SplashResponseListener(MainActivity.this,splashScreenStr),
				new SplashErrorListener(MainActivity.this));
	}
	public void goLogin(boolean isNeedSlide){
		// Uses the same flag handling as goIndex, then opens LoginActivity and closes the splash.
		if (isNeedSlide) {
			PrefsUtils.putBooleanPref(this,getString(R.string.index_use_guilder), true);
		}
		startActivity(new Intent(MainActivity.this, LoginActivity.class));
		finish();
	}

	public void updateEntryUrl(){
		String url="https://poscenter.paycenter.example/center/api/entry.php";
		String url2="https://poscenterbk.paycenter.example/center/api/entry.php";
		// A non-empty result becomes the global API url and is stored, so onCreate restores it on
		// the next launch. An empty result leaves both unchanged.
		String validUrl = UrlChecker.chooseValidUrl(url,url2);
		if(!"".equals(validUrl)){
			Constants.apiUrl=validUrl;
			PrefsUtils.putStringPref(this, getString(R.string.available_url), validUrl);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 101 came from the logged-in branch and goes to the index with the index guide flag
		// set. Code 102 came from the logged-out branch and repeats that branch's phone-number
		// choice. Both clear the guide flag so the guide is not shown again. Any result other than
		// RESULT_OK does nothing.
		if (resultCode == Activity.RESULT_OK && requestCode == 101) {
			PrefsUtils.putBooleanPref(this,getString(R.string.guide_slide), false);
			MainActivity.this.goIndex(true);
		} else if (resultCode == Activity.RESULT_OK && requestCode == 102) {
			PrefsUtils.putBooleanPref(this,getString(R.string.guide_slide), false);
			// phoneNo was filled in by routeStartPage before the guide was started.
			if (!"".equals(phoneNo)) {
				startActivity(new Intent(MainActivity.this,LoginCancelActivity.class));
				finish();
			} else {
				this.goLogin(true);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setTrackingEnabled(true);
		setContentView(R.layout.activity_splash);
		/*打开相机以触发权限提示*/                
        try {	                
                Camera cam = Camera.open();	                
                if (null != cam) {
                	cam.release();
				}
        }catch (Exception e) {	                
			e.printStackTrace();	                
			CommonUtils.logWithTag("haha", "开启提示权限" + e.toString());
        }
        splashLayout=(LinearLayout)this
				.findViewById(R.id.splash_linear);
        /**保存设备信息**/
		String deviceInfo = CommonUtils.buildDeviceInfoJson(this);
		PrefsUtils.putStringPref(MainActivity.this,
				getResources().getString(R.string.deviceinfo), deviceInfo);
		/**加载闪屏**/
		this.loadSplashImage();
	    // Scheduled after loadSplashImage so the delay reflects whether an image is shown.
	    new Handler().postDelayed(new MainStartRunnable(this),splashDelay);
		// 开始定位
		LocationHelper locationHelper = LocationHelper.getInstance();
		// Location is started only when the shared helper reports no client yet.
		if (locationHelper.getClient() == null) {
			locationHelper.startLocation(this);
		}
	    // 获取定位json字串
           deviceId = CommonUtils.getLocationJson(this);
	    PrefsUtils.putBooleanPref(MainActivity.this, getResources().getString(R.string.location_is_promt),true);
	    // Falls back to the primary entry url when updateEntryUrl has not stored a working one.
	    Constants.apiUrl= PrefsUtils.getStringPref(this,getString(R.string.available_url), "https://poscenter.paycenter.example/center/api/entry.php");
		// Started last, after Constants.apiUrl has been restored.
		MainInitThread initThread=new MainInitThread(this);
		initThread.start();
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
