/*
 * Volley error callback for the phone-input request: it closes the progress dialog and shows a
 * short toast on the activity's context rather than a dialog message.
 */
package com.prilalix.userinfo.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class SwingPhoneErrorListener implements Response.ErrorListener {

	final ApplicationSwingSetsInputPhoneActivity activity;

	SwingPhoneErrorListener(ApplicationSwingSetsInputPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		Toast.makeText(activity.getContext(), "网络请求失败", Toast.LENGTH_SHORT)
				.show();
	}

}
