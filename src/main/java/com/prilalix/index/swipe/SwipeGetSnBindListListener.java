/*
 * Parses the bound-list response and, when the result is "1", caches the raw response in
 * preferences under the device_response name plus user code. Other results and parse errors leave
 * the preferences as they are.
 */
package com.prilalix.index.swipe;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SwipeGetSnBindListListener implements Response.Listener {

	final SwipeGetSnActivity activity;

	SwipeGetSnBindListListener(SwipeGetSnActivity owner) {
		this.activity = owner;
	}

	public void handleBindListResponse(String response) {

		CommonUtils.logMessage("绑定列表 数据response：" + response);

		JSONObject jsonInfo;
		// A parse failure is only printed; no toast or retry follows.
		try {
			jsonInfo = new JSONObject(response);

			if (jsonInfo.has("结果")
					&& "1".equals(jsonInfo.getString("结果"))) {
				PrefsUtils.putStringPref(activity, activity.getResources()
						.getString(R.string.device_response) + activity.userCode, response);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(Object arg0) {
		handleBindListResponse((String) arg0);
	}
}
