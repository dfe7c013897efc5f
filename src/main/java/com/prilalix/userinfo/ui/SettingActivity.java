/*
 * Settings screen that turns taps on its rows into sub-screens, a dialer, web pages, a manual
 * update check or a logout. onCreate inflates the layout, wires every row to onClick and stores
 * the location JSON that checkUpdate sends. The update check and the logout request each show a
 * progress dialog and then pass their replies to listener classes built with this activity.
 * showUpdateDialog picks an optional or forced update dialog from stored preference values.
 * checkWifiBeforeDownload and downloadApk start the package download through a service, and
 * clearLoginAndExit wipes the stored credentials and restarts at the login screen.
 */
package com.prilalix.userinfo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.ActivityStack;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.QDWebViewActivity;
import com.prilalix.index.mpos.TransactionService;
import com.prilalix.userinfo.lock.manager.GestureLockManager;
import com.prilalix.userinfo.login.ui.LoginCancelActivity;
import com.prilalix.xqd.common.download.DownloadServiceAPK;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends com.prilalix.common.base.BaseActivity implements View.OnClickListener {

	private RelativeLayout shareLayout; // 我的分享
	private RelativeLayout pullMessageLayout; // 接收推送消息
	private RelativeLayout changePasswdLayout; // 修改密码
	private RelativeLayout faqLayout; // 帮助中心
	private TextView versionText; // 当前版本

	private RelativeLayout contactServiceLayout; // 联系客服
	private RelativeLayout aboutLayout; // 关于
	private RelativeLayout exitAccountLayout; // 退出账户
	private RelativeLayout updateLayout; // 立即更新
	private RelativeLayout signLayout; // 签名
	private RelativeLayout gustureLockLayout; // 手势

	/**
	 * Set in onCreate from CommonUtils.getLocationJson and sent as one field of the manual update
	 * check request; it is an empty string until then.
	 */
	private String currentUser = "";

	// 下载安装包的静态入口
	static void access$4300(SettingActivity activity, boolean background) {
		// Forwards to downloadApk on the given activity, so code holding only the activity
		// reference can start the download; background is passed through unchanged.
		activity.downloadApk(background);
	}

	// 下载安装包shell
	void downloadApk(boolean background) {
		// The target path is built from the package name plus ".apk", so every download from this
		// screen writes to the same file name.
		String downloadApkSrcPath = CommonUtils.getStoragePath(SettingActivity.this, getPackageName() + ".apk");
		// URL and checksum are whatever was last stored under these keys; if nothing was stored,
		// the service receives empty strings.
		String apkUrl = PrefsUtils.getStringPref(SettingActivity.this, "download_url_shell", "");
		String md5Shell = PrefsUtils.getStringPref(SettingActivity.this, "md5_shell", "");
		Intent servicesDownloadMerchant = new Intent(SettingActivity.this, DownloadServiceAPK.class);
		servicesDownloadMerchant.putExtra("downloadApkSrcPath", downloadApkSrcPath);
		servicesDownloadMerchant.putExtra("download_url", apkUrl);
		servicesDownloadMerchant.putExtra("md5_shell", md5Shell);
		// On Wi-Fi, checkWifiBeforeDownload calls this with false, so onBackground is false for
		// that path.
		servicesDownloadMerchant.putExtra("onBackground", background);
		SettingActivity.this.startService(servicesDownloadMerchant);
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle(R.string.userinfo_setting);
		actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * Needs the row fields already looked up by initViews; a field that is still null throws
	 * NullPointerException. The FAQ and about rows get listeners even though initViews hides them.
	 */
	private void bindClickListeners() {
		shareLayout.setOnClickListener(this);
		pullMessageLayout.setOnClickListener(this);
		gustureLockLayout.setOnClickListener(this);
		changePasswdLayout.setOnClickListener(this);
		faqLayout.setOnClickListener(this);
		contactServiceLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		exitAccountLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
	}

	final void requestServerLogout() {
		// The progress dialog is shown before the request goes out; both the response and the
		// error listener receive this activity.
		DialogUtils.showProgress(this, "加载中");

		// The logout request carries the app version plus the stored user code and ticket, each of
		// which is empty if never saved.
		String req = ParamBuilder.buildLogoutRequest(CommonUtils.getAppVersionName(this),
				PrefsUtils.getStringPref(this, getString(R.string.user_code), ""),
				PrefsUtils.getStringPref(this, getString(R.string.user_ticket), ""));
		// Base URL and the 30000 ms timeout are applied to the instance before sendRequest, so
		// this request uses them.
		VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(this, this.getClass().getName());
		volleyNetwork.setBaseUrl(Constants.apiUrl);
		volleyNetwork.setTimeoutMs(30000);
		volleyNetwork.sendRequest(req, new SettingResponseListener(this), new SettingErrorListener(this));
	}

	/**
	 * 清除本地保存的信息，跳转登录页面
	 */
	final void clearLoginAndExit() {
		// The keys are overwritten with empty strings rather than removed, so readers that use an
		// empty default can't tell them apart from never-set values.
		PrefsUtils.putStringPref(this, getString(R.string.user_code), "");
		PrefsUtils.putStringPref(this, getString(R.string.user_ticket), "");
		PrefsUtils.putStringPref(this, getString(R.string.user_name), "");

		// 手势密码-退出登录
		GestureLockManager.getInstance(SettingActivity.this).clearLock(false);
		// 发送退出登录广播
		Intent intent = new Intent("com.prilalix.xqd.intent.ExitLoginReceiver");
		// The exit broadcast goes out before any activity is closed, so receivers registered for
		// this action hear about the logout.
		sendBroadcast(intent);

		// This screen is finished first, then every activity tracked by ActivityStack; the login
		// screen started next comes after finishAll, so that call doesn't close it.
		SettingActivity.this.finish();
		ActivityStack.getInstance().finishAll();

		intent = new Intent(SettingActivity.this, LoginCancelActivity.class);
		startActivity(intent);
		// 关闭 transactionService
		Intent stopServiceIntent = new Intent(this, TransactionService.class);
		// The transaction service is stopped as the last step of logout.
		this.stopService(stopServiceIntent);
	}

	private void checkUpdate() {
		// Uses the same progress-then-request pattern as logout, but against a separate update
		// endpoint, and sends device id, OS version, currentUser and the label 手动检查.
		DialogUtils.showProgress(this, "加载中");
		CommonUtils.logMessage("doNetCheckFramework");
		String req = ParamBuilder.buildUpdateCheckRequest(this, CommonUtils.getAppVersionName(this),
				CommonUtils.getDeviceId(this), CommonUtils.getOsVersion(), currentUser, "手动检查");
		VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(this, this.getClass().getName());
		CommonUtils.logMessage("req：" + req);
		volleyNetwork.setBaseUrl("https://update.example/entry.php");
		volleyNetwork.setTimeoutMs(30000);
		volleyNetwork.sendRequest(req, new UpdateCheckListener(this), new UpdateCheckErrorListener(this));
	}

	public void showUpdateDialog(Context context) {
		CommonUtils.logMessage("showUpdateMsg");
		// update_type picks the branch: "1" or "3" gives a dialog with 下次再说 as the second button,
		// "2" gives one whose second button is 退出.
		String updateType = PrefsUtils.getStringPref(context, "update_type", "");
		String shellVersion = PrefsUtils.getStringPref(context, "new_shell_version_shell", "");
		String downloadUrl = PrefsUtils.getStringPref(context, "download_url_shell", "");
		String tipInfo = PrefsUtils.getStringPref(this, "update_tip_shell", "发现新版本是否更新？");
		// An update is offered only when the stored version differs from the running one and a
		// download URL exists. Example: running 2.0, stored 2.1, type "3" and a URL set gives the
		// optional dialog; a stored 2.0, an empty URL or any other type ends in the toast.
		if (!shellVersion.equals(CommonUtils.getAppVersionName(SettingActivity.this)) && !"".equals(downloadUrl)
				&& ("1".equals(updateType) || "3".equals(updateType))) {
			CommonUtils.logMessage("非强制更新");
			DialogUtils.showAlert(this, null, tipInfo, "立即更新", "下次再说", new SettingDialogCallback(this), true);
		} else if (!shellVersion.equals(CommonUtils.getAppVersionName(SettingActivity.this))
				&& "2".equals(updateType) && !"".equals(downloadUrl)) {
			CommonUtils.logMessage("强制更新");
			DialogUtils.showAlert(this, null, tipInfo, "立即更新", "退出", new SettingExitCallback(this), true);
		} else {
			CommonUtils.logMessage("没有新版本");
			showToast("您当前已经是最新版本");
		}
	}

	@Override
	public void initViews() {
		shareLayout = (RelativeLayout) findViewById(R.id.rl_setting_share);
		pullMessageLayout = (RelativeLayout) findViewById(R.id.rl_setting_pull_message);
		changePasswdLayout = (RelativeLayout) findViewById(R.id.rl_setting_change_passwd);
		faqLayout = (RelativeLayout) findViewById(R.id.rl_setting_faq);
		// The FAQ and about rows are hidden here, so their onClick branches can't be reached by a
		// tap while they stay GONE.
		faqLayout.setVisibility(View.GONE);
		contactServiceLayout = (RelativeLayout) findViewById(R.id.rl_setting_contact_customer_service);
		aboutLayout = (RelativeLayout) findViewById(R.id.rl_setting_about);
		aboutLayout.setVisibility(View.GONE);
		exitAccountLayout = (RelativeLayout) findViewById(R.id.rl_setting_exit_account);
		updateLayout = (RelativeLayout) findViewById(R.id.rl_setting_update);
		signLayout = (RelativeLayout) findViewById(R.id.rl_setting_sign);
		versionText = (TextView) findViewById(R.id.tv_current_version);
		// The label joins the resource text, the version name and the buildtime meta-data in
		// parentheses, for example "<label> 2.0 (<buildtime>)".
		versionText.setText(getResources().getString(R.string.setting_current_version) + " "
				+ CommonUtils.getAppVersionName(this) + " ("
				+ CommonUtils.getMetaData("buildtime", SettingActivity.this) + ")");
		gustureLockLayout = (RelativeLayout) findViewById(R.id.rl_setting_gusturelock_manager);
	}

	@Override
	public void initData() {
	}

	// 检测到当前不是wifi类型，进行提示
	public void checkWifiBeforeDownload() {
		// Any network type other than wifi, compared case-insensitively, asks first and hands this
		// activity to the dialog callback; on wifi the download starts at once with background set
		// to false.
		String networkType = CommonUtils.getNetworkType(SettingActivity.this);
		if (!"wifi".equalsIgnoreCase(networkType)) {
			DialogUtils.showAlert(SettingActivity.this, null, "检测到您当前不是wifi方式，是否下载?", "下载", "取消",
					new SettingGestureCallback(this), true);
		} else {
			downloadApk(false);
		}
	}

	/**
	 * Only type "2", the value that showUpdateDialog treats as forced, closes this screen; any
	 * other value, including empty, leaves it open.
	 */
	public void finishIfForceUpdate() {
		String updateType = PrefsUtils.getStringPref(SettingActivity.this, "update_type", "");
		if ("2".equals(updateType)) {
			SettingActivity.this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setupActionBar();
		bindClickListeners();
		currentUser = CommonUtils.getLocationJson(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 动作项选择
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 返回
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 点击处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_setting_contact_customer_service:
			// 拨打电话
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
			// until the user confirms it.
			Uri data = Uri.parse("tel:" + "4000000000");
			intent.setData(data);
			startActivity(intent);
			break;
		case R.id.rl_setting_share:
			Intent intentShare = new Intent(this, SettingShareActivity.class);
			startActivity(intentShare);
			break;
		case R.id.rl_setting_pull_message:
			Intent intentMsg = new Intent(getActivityContext(), QDWebViewActivity.class);
			// The web rows differ only in the value put under webtype: 13 here, 14 for FAQ and 16
			// for about.
			intentMsg.putExtra("webtype", 13);
			startActivity(intentMsg);
			break;
		case R.id.rl_setting_sign:
			Intent intentSign = new Intent(this, SettingSignActivity.class);
			startActivity(intentSign);
			break;
		case R.id.rl_setting_gusturelock_manager:
			Intent intent2 = new Intent(this, SettingGustureLockActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_setting_change_passwd:
			Intent intent3 = new Intent(this, SettingChangePasswdActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_setting_faq:
			Intent intentFAQ = new Intent(getActivityContext(), QDWebViewActivity.class);
			intentFAQ.putExtra("webtype", 14);
			startActivity(intentFAQ);
			break;
		case R.id.rl_setting_about:
			Intent intentAbout = new Intent(getActivityContext(), QDWebViewActivity.class);
			intentAbout.putExtra("webtype", 16);
			startActivity(intentAbout);
			break;
		case R.id.rl_setting_update:
			checkUpdate();
			break;
		case R.id.rl_setting_exit_account:
			// Nothing is cleared here; the confirm dialog's callback receives this activity and
			// acts on the user's choice.
			DialogUtils.showAlert(SettingActivity.this, null, "你确认要退出当前账户？", "确认", "取消", new SettingActionCallback(this), true);
			break;
		}
	}

	/**
	 * 暂停
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The analytics pause here pairs with the resume in onResume, so each visit to the screen
		// is bracketed.
		MobclickAgent.onPause(this);
	}

	/**
	 * 重新显示
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
