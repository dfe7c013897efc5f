/*
 * Volley error listener for MainActivity that, on any network failure, first dismisses the
 * DialogUtils progress dialog and then shows the toast "网络请求失败" through the activity.
 */
package com.prilalix.xqd;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class MainNetErrorListener implements Response.ErrorListener {
    final MainActivity activity;

    MainNetErrorListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DialogUtils.dismissProgress();
        this.activity.showToast("网络请求失败");
    }
}
