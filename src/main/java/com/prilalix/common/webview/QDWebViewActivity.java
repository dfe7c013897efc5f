/*
 * Turns the "webtype" intent extra into a page name and an optional params string, then builds a
 * query URL for the bundled web app from saved user preferences and loads it through Cordova. It
 * also ties a GestureLockManager to the saved phone number and listens for screen broadcasts
 * through ScreenReceiver, which reads lockManager. onCreate sets lockManager before the receiver
 * is registered, and onResume and onDestroy then use it.
 */
package com.prilalix.common.webview;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.lock.manager.GestureLockManager;

import java.net.URLEncoder;

import org.apache.cordova.CordovaActivity;

public class QDWebViewActivity extends CordovaActivity {
	private String pageName;
	private String params = "";
	/**
	 * Created along with the activity and set to null once unregistered, so a second
	 * unregisterScreenReceiver call does nothing.
	 */
	private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
	
	/**
	 * Public so that ScreenReceiver can read the gesture password and foreground flag from it.
	 */
	public GestureLockManager lockManager;
	
	public void unregisterScreenReceiver() {
		if(screenReceiver != null) {
			this.unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}
	public void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		this.registerReceiver(screenReceiver, filter);
	}
	
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CommonUtils.logMessage("QDWebViewActivity");
        Intent data = getIntent();

        // A missing extra gives 1000. Values with no case here, such as 10, 19 or 20, leave
        // pageName null and params at "".
        switch (data.getIntExtra("webtype", 1000)) {// 获取传递的数值
		case 0:// 消息
			pageName = "message";
			break;
		case 1:// 话费充值
			pageName = "chargeCalls";
			break;
		case 2:// 大额转账
			pageName = "transfers";
			// For this case and case 3, params is the fixed marker "choiceMpos" rather than a
			// caller-supplied value.
			params = "choiceMpos" ;
			break;
		case 3:// 信用卡还款
			pageName = "creditCardPayments";
			params = "choiceMpos" ;
			break;
		case 4:// 申请设备
			pageName = "applyDevice";
			break;
		case 5:// 快递查询
			pageName = "ExpressQuery";
			break;
		case 6:// 游戏充值
			pageName = "chargeGames";
			break;
		case 7:// Q币充值
			pageName = "chargeQCoin";
			break;
		case 8:// 理财
			pageName = "wealth";
			break;
		case 9:// 设备管理
			pageName = "managementDevices";
			break;
		case 11:// 问卷调查
			pageName = "Questionnaire";
			break;
		case 12:// 账号变更
			pageName = "AccountChange";
			break;
		case 13:// 推送选项
			pageName = "pushOptions";

			break;
		case 14:// 问答
			pageName = "QA";
			break;
		case 15:// 联系客服
			pageName = "contactCS";
			break;
		case 16:// 关于
			pageName = "about";
			break;
		case 17:// 提现
			pageName = "withdrawCash";
			break;
		case 18: // 任务中心
			pageName="taskCenter";
			break;
		case 21:// 版本更新
			pageName = "versionUpdate";
			break;
		case 22:// 提现记录
			pageName = "withdrawRecord";
			break;
		case 23:// 再次转账
			pageName = "transferRecord";
			// Cases that read the "params" extra can get null when the caller did not set it; that
			// null is replaced with "" below.
			params = getIntent().getStringExtra("params");
			CommonUtils.logMessage("params:" + params);
			
			break;
		case 24:// 再次划款
			pageName = "creditCardPayment";
			params = getIntent().getStringExtra("params");
			break;
		case 25:// 再次刷卡手机充值
			pageName = "phoneChargingDetail";
			params = getIntent().getStringExtra("params");
			break;
		case 26:// 再次刷卡水费缴费
			pageName = "waterDetail";
			params = getIntent().getStringExtra("params");
			break;
		case 27:// 再次刷卡电费缴费
			pageName = "electricityCharges";
			params = getIntent().getStringExtra("params");
			break;
		case 28:// 再次刷卡燃气费缴费
			pageName = "gasCosts";
			params = getIntent().getStringExtra("params");
			break;
		case 29:// 来款记录详情
			params = getIntent().getStringExtra("params"); 
			pageName = "receiptRecord";
			break;
		case 30:// 货款详情
			params = getIntent().getStringExtra("params"); 
			pageName = "qbdetail";
			break;
		case 31:// 游戏详情
			params = getIntent().getStringExtra("params"); 
			pageName = "gameCardDetail";
			break;
		case 32:// 推送详情
			params = getIntent().getStringExtra("params"); 
			pageName = "push";
			break;
		case 33:// 加速结算
			pageName = "expeditedSettlement";
			break;
		case 34:// 设备新增
			pageName = "devicAdd";
			break;
		case 35:// 设备注销详情
			pageName = "devicLogout";
			params = getIntent().getStringExtra("params"); 
			break;
		case 36:// 注册
			pageName = "register";
			break;
		case 37:// 升级
			pageName = "upgradeCode";
			break;
		case 38:// 手签签名
			pageName = "signature";
			break;
		case 39:// 商品详情
			pageName = "picInfo";
			break;
		case 40:// 等待页面
			pageName = "waiting";
			break;
		case 41:// 省份
			pageName = "province";
			break;
		case 42:// 红包
			pageName = "redPacket";
			break;
		case 43://处理结果详情
			params = getIntent().getStringExtra("params"); 
			pageName = "orderProcessDetails";
			break;
		case 44:
			pageName = "xed";
			params = getIntent().getStringExtra("params");
			CommonUtils.logMessage("params:" + params);
			break;
		case 45:
			pageName = "withdrawRecordDetail";
			params = getIntent().getStringExtra("params"); 
			break;
		// finish() only schedules the close and does not return from onCreate, so the steps below
		// still run with pageName null.
		case 1000:
			Toast.makeText(this, "该功能未开通", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}

		// URLEncoder.encode throws on null, so a missing params extra must become "" first.
		if(params == null) {
			params = "";
		}
		String code = PrefsUtils.getStringPref(this,
				this.getString(R.string.user_code), "");
		String phoneNo =  PrefsUtils.getStringPref(this,
				this.getString(R.string.phone_no), "");
		// The lock manager must exist before registerScreenReceiver, because a screen-off
		// broadcast reads it straight away.
		lockManager = GestureLockManager.getInstance(this);
		lockManager.setUserId(phoneNo);
		registerScreenReceiver();
		
		
		// Encoding keeps '&' and '=' inside params from splitting the query; for example,
		// "a=1&b=2" becomes "a%3D1%26b%3D2".
		params = URLEncoder.encode(params);

		String url = "file:///android_asset/www/index.html?pageName="
				+ pageName
				+ "&userAgent="
				+ code
				+ "&userTicket="
				+ PrefsUtils.getStringPref(this,
						this.getResources().getString(
								R.string.user_ticket), "")
				+ "&userName="
				+ PrefsUtils.getStringPref(this,
						this.getResources().getString(
								R.string.user_name), "")
				+ "&userPhone="
				+ PrefsUtils.getStringPref(this,
						this.getResources().getString(
								R.string.phone_no), "")
				+ "&params=" + params;
		// The "xed" page loads from its own index under www/xed and receives only pageName and
		// params, with none of the user fields.
		if("xed".equalsIgnoreCase(pageName)){
			url = "file:///android_asset/www/xed/index.html?pageName="
					+ pageName
					+ "&params=" + params;
		}
		
		// the url carries the user ticket, so only the page name is logged
		CommonUtils.logMessage("pageName:" + pageName);

        loadUrl(url);
    }
	
	/**
	 * The lock manager is told about the foreground change before the screen receiver is removed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		lockManager.onAppForegroundChanged();
		unregisterScreenReceiver();
	}

	/**
	 * Every return to the foreground asks the lock manager whether the gesture lock should be
	 * shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		lockManager.checkLock();
	}
	
}
