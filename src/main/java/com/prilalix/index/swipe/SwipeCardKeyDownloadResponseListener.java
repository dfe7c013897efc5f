/*
 * Processes the key-download reply for the deviceSn given at construction. On a "结果" of "1" it
 * records the returned device number, stores the public and private keys in memory and through
 * DriverKeyHelper, then asks the driver for the card number with those keys. A non-empty number
 * reinitialises the driver; an empty one posts message 3. Other results show "结果描述", clear the
 * first-brush flag and post message 3.
 */
package com.prilalix.index.swipe;

import android.util.Log;

import cn.net.dacaishen.R;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.DriverKeyHelper;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

class SwipeCardKeyDownloadResponseListener implements Response.Listener<String>{
	final SwipeCardActivity activity;
	final String deviceSn;
	
	SwipeCardKeyDownloadResponseListener(SwipeCardActivity activity, String deviceSn) {
		this.activity= activity;
		this.deviceSn = deviceSn;
	}

	public void handleResponse(String response) {
		DialogUtils.dismissProgress();
		// the response carries the private key, so its body is not logged
		CommonUtils.logMessage("response received");
		if (response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj.has("结果")
						&& "1".equals(obj.getString("结果"))) {
					// An empty "设备编号_真实" keeps the current elfinNum and preference; a non-empty
					// one replaces both, and the later steps use it.
					if (!"".equals(obj
							.getString("设备编号_真实"))) {
						activity.elfinNum = obj
								.getString("设备编号_真实");
						PrefsUtils.putStringPref(activity,
								activity.getResources()
										.getString(
												R.string.elf_used),
								activity.elfinNum);
					}
					
					activity.publicKey = obj.getString("公钥");
					activity.privateKey = obj.getString("私钥");
					CommonUtils.logMessage("publicKey:" + activity.publicKey);
					CommonUtils.logMessage("privateKey received");

					CommonUtils.logMessage("deviceType:" + activity.deviceType);
					// Keys are saved under elfinNum, so the device-number update above must run
					// first.
					DriverKeyHelper.saveSecretKeys(activity.payPluginApp, activity.elfinNum, activity.publicKey, activity.privateKey);
					
					CommonUtils.logMessage("deviceType-1:" + activity.deviceType);
					activity.cardNumber = activity.driver.qdadx.getCardNumber(deviceSn, activity.publicKey, activity.privateKey);
					CommonUtils.logMessage("deviceType-2:" + activity.deviceType);
					Log.i("haha", "netDownloadKey_cardNum received = "
							+ (activity.cardNumber != null && !"".equals(activity.cardNumber)));
					// Null and empty card numbers both count as failure.
					if (!(activity.cardNumber == null || ""
							.equals(activity.cardNumber))) {
						
						activity.initDriver(false);
					} else {
						activity.handler.sendEmptyMessage(3);
					}
				} else {
					activity.showError(obj
							.getString("结果描述"));
					// 第一次不需要重复刷卡
					activity.driver.setFirstBrush(false);
					activity.handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				// Parse or driver exceptions show the data-error text but, unlike the failure
				// branch, post nothing to the handler.
				e.printStackTrace();
				activity.showError("数据异常");
			}
		}
	}
	
    @Override
    public void onResponse(String response) {
    	handleResponse(response);
    }
}
