/*
 * Handles the driver-list reply: it closes the progress dialog and, on result "1", saves the list
 * through saveDriverList and posts message 34 to mainHandler. Other results show 结果描述 only if
 * present, and a null response does nothing.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.CommonUtils;

import org.json.JSONObject;

class SwipeGetSnResultListener implements Response.Listener {

	final SwipeGetSnActivity activity;

	SwipeGetSnResultListener(SwipeGetSnActivity owner) {
		this.activity = owner;
	}

	public void handleResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("response：" + response);
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("结果")
						&& "1".equals(jsonObject.getString("结果"))) {
					activity.saveDriverList(jsonObject);
					activity.mainHandler.sendEmptyMessage(34);
				} else {
					if (jsonObject.has("结果描述")) {
						activity.showToast(jsonObject.getString("结果描述"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.showToast("数据异常");
			}
		}
	}

	@Override
	public void onResponse(Object response) {
		handleResponse((String) response);
	}
}
