/*
 * Handles the terminal-lookup reply. When "结果" is "1", the raw response is stored in preferences
 * under the device_response string plus userCode. After any reply that parses, whatever its
 * result, connectDevice(false) follows. A body that is not JSON shows a data-error message
 * instead.
 */
package com.prilalix.userinfo.ui;

import cn.net.dacaishen.R;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

class NewerGuideTerminalListener implements Response.Listener<String> {

	final SettingNewerGuide guide;

	NewerGuideTerminalListener(SettingNewerGuide guide) {
		this.guide = guide;
	}

	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("netGetTerminal response："+ response);
		if (response == null) {
			return;
		}
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("结果")
					&& "1".equals(object.getString("结果"))) {
				PrefsUtils.putStringPref(
						guide.getContext(),
						guide.getContext().getResources()
								.getString(R.string.device_response)
								+ guide.userCode, response);
			}
			guide.connectDevice(false);
		} catch (Exception e) {
			e.printStackTrace();
			guide.showMessage("数据异常");
		}
	}

}
