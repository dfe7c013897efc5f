package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** The 消费订单状态查询's answer, handed to the unknown-result screen. */
class ConsumeUnknownResponseListener implements Response.Listener<String> {

	final ConsumeUnKnowRsultActivity activity;

	ConsumeUnknownResponseListener(ConsumeUnKnowRsultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("response：" + response);
		try {
			activity.handleQueryResult(new JSONObject(response));
		} catch (JSONException e) {
			e.printStackTrace();
			activity.showMessage("数据异常");
		}
	}
}
