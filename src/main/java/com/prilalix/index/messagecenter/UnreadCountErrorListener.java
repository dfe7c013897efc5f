package com.prilalix.index.messagecenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class UnreadCountErrorListener implements Response.ErrorListener{

	final MessageCenterActivity activity;

	UnreadCountErrorListener(MessageCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.showMessage("网络请求失败");
	}
	
}
