/*
 * Handles the key-download reply. On result "1" it updates the real serial number when one is
 * given, stores the public and private keys, and asks the driver for the card number from
 * serialNo. An empty or null card number posts message 3 to mainHandler, while a card number leads
 * to the network check. Any other result shows the server message, clears the first-swipe flag and
 * also posts 3.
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

class SwipeGetSnKeyListener implements Response.Listener {

	final SwipeGetSnActivity activity;
	final String serialNo;

	SwipeGetSnKeyListener(SwipeGetSnActivity owner, String serial) {
		this.activity = owner;
		this.serialNo = serial;
	}

	public void handleResponse(String response) {
		DialogUtils.dismissProgress();
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("结果")
						&& "1".equals(jsonObject.getString("结果"))) {
					// An empty 设备编号_真实 keeps the current deviceSn; a non-empty one replaces it and
					// is remembered under elf_used.
					if (!"".equals(jsonObject.getString("设备编号_真实"))) {
						activity.deviceSn = jsonObject.getString("设备编号_真实");
						PrefsUtils.putStringPref(activity,
								activity.getResources().getString(R.string.elf_used),
								activity.deviceSn);
					}
					activity.publicKey = jsonObject.getString("公钥");
					activity.privateKey = jsonObject.getString("私钥");
					CommonUtils.logMessage("publicKey:" + activity.publicKey);
					CommonUtils.logMessage("deviceType:" + activity.deviceType);
					// The keys are saved under deviceSn after the possible replacement above, so
					// they are filed under the real serial whenever the server sends one.
					DriverKeyHelper.saveSecretKeys(activity.app, activity.deviceSn,
							activity.publicKey, activity.privateKey);
					CommonUtils.logMessage("deviceType-1:" + activity.deviceType);
					activity.cardNum = activity.driveSo.qdadx.getCardNumber(
							serialNo, activity.publicKey, activity.privateKey);
					CommonUtils.logMessage("deviceType-2:" + activity.deviceType);
					Log.i("haha", "netDownloadKey_cardNum present = "
							+ (activity.cardNum != null && !"".equals(activity.cardNum)));
					if (activity.cardNum == null || "".equals(activity.cardNum)) {
						activity.mainHandler.sendEmptyMessage(3);
					} else {
						activity.verifyNetwork();
					}
				} else {
					activity.showToast(jsonObject.getString("结果描述"));
					activity.driveSo.setFirstBrush(false);
					activity.mainHandler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.showToast("数据异常");
			}
		}
	}

	@Override
	public void onResponse(Object arg0) {
		handleResponse((String) arg0);
	}
}
