/*
 * Volley error listener for the key download: closes the progress dialog and shows the
 * network-failure text, without posting message 3 to activity.handler.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class SwipeCardKeyDownloadErrorListener implements Response.ErrorListener {
    final SwipeCardActivity activity;
    
    SwipeCardKeyDownloadErrorListener(SwipeCardActivity activity) {
		this.activity= activity;
	}

    @Override
    public void onErrorResponse(VolleyError error) {
    	DialogUtils.dismissProgress();
        activity.showError("网络请求失败");
    }
    
}
