/*
 * Volley error listener for the consume check. It closes the progress dialog and shows the
 * network-failure text, but unlike the card-check listeners it posts nothing to activity.handler.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class SwipeCardConsumeCheckErrorListener implements Response.ErrorListener {
    final SwipeCardActivity activity;
    
    SwipeCardConsumeCheckErrorListener(SwipeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        activity.showError("网络请求失败");
    }
}
