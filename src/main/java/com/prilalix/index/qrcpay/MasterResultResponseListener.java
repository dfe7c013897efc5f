/*
 * Success path of a QRCMasterPayResultActivity request. It logs the body, closes the progress
 * dialog, parses the body as JSON and hands the object to handleStatusResponse with true.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MasterResultResponseListener implements Response.Listener<String> {

	final QRCMasterPayResultActivity activity;

	MasterResultResponseListener(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		CommonUtils.logMessage("response：" + response);
		// The dialog is closed before the body is checked, so an empty or unparseable reply still
		// removes it but reaches no handler.
		DialogUtils.dismissProgress();

		try {
			if (null != response && !"".equals(response)) {
				JSONObject obj = new JSONObject(response);
				activity.handleStatusResponse(obj, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
