package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

import cn.net.dacaishen.R;

/**
 * The signature upload failed on the network: the button that started it (submit when
 * submitFlag, print otherwise) can be pressed again.
 */
class UploadSignErrorListener implements Response.ErrorListener {

	final ConsumeSucRsultActivity activity;
	final boolean submitFlag;

	UploadSignErrorListener(ConsumeSucRsultActivity activity, boolean submitFlag) {
		this.activity = activity;
		this.submitFlag = submitFlag;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.showToast("网络请求失败");
		if (submitFlag) {
			activity.submitButton.setEnabled(true);
			activity.submitButton.setBackgroundResource(R.drawable.button_blue_selector);
		} else {
			activity.printButton.setEnabled(true);
			activity.printButton.setBackgroundResource(R.drawable.button_blue_selector);
		}
	}
}
