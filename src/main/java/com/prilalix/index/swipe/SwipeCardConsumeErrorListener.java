/*
 * Volley error listener for the consume request: dismisses the progress dialog, shows the
 * network-failure text through showError, and posts empty message 3 to activity.handler.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class SwipeCardConsumeErrorListener implements Response.ErrorListener {
    final SwipeCardActivity activity;
    
    SwipeCardConsumeErrorListener(SwipeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    	DialogUtils.dismissProgress();
        activity.showError("网络请求失败");
        activity.handler.sendEmptyMessage(3);
    }
}
