/*
 * Handles the device-binding reply by first closing the progress dialog. On result "1" it saves
 * "小精灵," plus the serial number as the user's default device, shows the server message, queries
 * device state and leaves the page. Other results only show the server message, and a null
 * response does nothing.
 */
package com.prilalix.index.swipe;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

class SwipeGetSnBindResultListener implements Response.Listener {

	final SwipeGetSnActivity activity;

	SwipeGetSnBindResultListener(SwipeGetSnActivity owner) {
		this.activity = owner;
	}

	public void handleBindResponse(String response) {
		DialogUtils.dismissProgress();

		CommonUtils.logMessage("response：" + response);

		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("结果")
						&& "1".equals(jsonObject.getString("结果"))) {
					String bindElf = activity.getString(R.string.bind_deivce_default)
							+ activity.userCode;
					PrefsUtils.putStringPref(activity, bindElf, "小精灵,"
							+ activity.deviceSn);

					activity.showToast(jsonObject.getString("结果描述"));
					activity.queryDeviceState();
					activity.exitPage();
				} else {
					activity.showToast(jsonObject.getString("结果描述"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.showToast("数据异常");
			}
		}
	}

	@Override
	public void onResponse(Object arg0) {
		handleBindResponse((String) arg0);
	}
}
