/*
 * Handles the payment reply on the connect screen. After closing the progress dialog, it stores a
 * reply whose 结果 is "1" in preferences and posts message 6 to the main handler.
 */
package com.prilalix.index.mpos;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PayResponseListener implements Response.Listener<String> {
	
	MposConnectActivity activity;

	PayResponseListener(MposConnectActivity activity) {
		super();
		this.activity = activity;
	}

	public void handlePayResponse(String response) {
		CommonUtils.logMessage("onResponse = " + response);
		DialogUtils.dismissProgress();
		// Null, empty or malformed replies show a toast. A 结果 other than "1" changes nothing
		// visible.
		if (response != null && !"".equals(response)) {
			try {
				JSONObject repayJson = new JSONObject(response);
				if (repayJson.has("结果") && "1".equals(repayJson.getString("结果"))) {
					// The key is the consume-response resource string followed by the payee
					// number, so each payee keeps only the latest successful reply, and a later
					// one overwrites it.
					PrefsUtils.putStringPref(activity,activity.getResources().getString(R.string.mpos_consume_response) + activity.payeeNo, repayJson.toString());
					activity.mainHandler.sendEmptyMessage(6);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				activity.showToast("网络不给力");
			}
		} else {
			activity.showToast("网络不给力");
		}
	}

	@Override
	public void onResponse(String s) {
		handlePayResponse(s);
	}

}
