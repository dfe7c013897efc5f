/*
 * Reads the JD status reply and maps its 结果 field to a payHandler message: "1" posts 2, "0" posts
 * nothing, and any other value posts 4.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class JdStatusResponseListener implements Response.Listener<String> {

	final QRCodePayActivity2 activity;

	JdStatusResponseListener(QRCodePayActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		CommonUtils.logMessage("response：" + response);

		try {
			// A null or empty body, a body without 结果, or JSON that fails to parse posts no
			// message at all.
			if (null != response && !"".equals(response)) {
				JSONObject obj = new JSONObject(response);
				if (obj.has("结果")) {
					if ("1".equals(obj.getString("结果"))) {
						activity.payHandler.sendEmptyMessage(2);
					} else if (!"0".equals(obj.getString("结果"))) {
						activity.payHandler.sendEmptyMessage(4);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
