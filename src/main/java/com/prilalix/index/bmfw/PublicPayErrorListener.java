/*
 * Handles a failed request from PublicPayActivity: the progress dialog is closed, and a
 * network-failure message is shown only while the activity still has a context.
 */
package com.prilalix.index.bmfw;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class PublicPayErrorListener implements Response.ErrorListener {

	final PublicPayActivity activity;
	
	PublicPayErrorListener(PublicPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
		DialogUtils.dismissProgress();

		if (activity.getContext() != null) {
			activity.showMessage("网络请求失败");
		}
	}
}
