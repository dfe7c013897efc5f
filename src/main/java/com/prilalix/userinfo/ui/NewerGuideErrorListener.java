/*
 * Volley error callback for the guide-list request: it closes the progress dialog and shows a
 * network-failure message on the guide.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class NewerGuideErrorListener implements Response.ErrorListener {

	final SettingNewerGuide guide;

	NewerGuideErrorListener(SettingNewerGuide guide) {
		this.guide = guide;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		guide.showMessage("网络请求失败");
	}

}
