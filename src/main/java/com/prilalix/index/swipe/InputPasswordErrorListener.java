/*
 * Volley error listener for an InputPasswordActivity request: on any network error it first closes
 * the shared progress dialog, then shows a fixed failure message through the activity's showError.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class InputPasswordErrorListener implements Response.ErrorListener {
    final InputPasswordActivity activity;
    
    InputPasswordErrorListener(InputPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        activity.showError("网络请求失败");
    }
    
}
