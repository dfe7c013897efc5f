/*
 * Handles the Volley response that carries customer-service chat details for
 * CustomerServiceActivity. When the JSON code equals the string "1", it stores the token and any
 * customerserviceid on the activity and in preferences, starts the IM connection, then opens the
 * chat; otherwise it shows the msg field if present.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

class CustomerServiceTerminalListener implements Response.Listener<String> {

	final CustomerServiceActivity activity;

	CustomerServiceTerminalListener(CustomerServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgress();
		// the response carries the IM token, so its body is not logged
		CommonUtils.logMessage("netGetTerminal IndexActivity response\uff1a" + (null != response));

		if (null != response) {
			try {
				JSONObject resultJson = new JSONObject(response);
				// An empty object such as {} has no msg either, so it ends with nothing shown
				// besides the closed dialog.
				if (resultJson.length() > 0) {
					CommonUtils.logMessage("resultJson code:" + resultJson.optString("code"));

					if (resultJson.has("code") && "1".equals(resultJson.getString("code"))) {
						if (resultJson.has("customerserviceid")) {
							activity.customerServiceId = resultJson.getString("customerserviceid");
							PrefsUtils.putStringPref(activity.getActivityContext(), "customerServiceId", activity.customerServiceId);
						}
						// Unlike customerserviceid, token is required: getString throws when it is
						// absent, as does malformed JSON above, and the catch shows the fixed
						// data-error message.
						activity.token = resultJson.getString("token");
						PrefsUtils.putStringPref(activity.getActivityContext(), "token", activity.token);
						// The token is saved to prefs before connecting, and startOnlineChat runs
						// after the connect starts, not after it finishes.
						CustomerServiceActivity.access$5500(this.activity, activity.token);
						activity.startOnlineChat();
					} else {
						if (resultJson.has("msg")) {
							activity.showMessage(resultJson.getString("msg"));
						}
					}
				} else {
					if (resultJson.has("msg")) {
						activity.showMessage(resultJson.getString("msg"));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				activity.showMessage("\u6570\u636e\u5f02\u5e38");
			}
		}
	}
}
