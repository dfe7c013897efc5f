/*
 * On a Volley network error for the SlectSnActivtiy request, closes the progress dialog and then
 * shows the fixed failure text through showErrorDialog.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class SlectSnErrorListener implements Response.ErrorListener {
    final SlectSnActivtiy activity;
    
    SlectSnErrorListener(SlectSnActivtiy activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    	DialogUtils.dismissProgress();
        activity.showErrorDialog("网络请求失败");
    }
}
