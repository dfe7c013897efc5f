/*
 * Handles a Volley request error for MISProBingdingActivity: it dismisses the shared progress
 * dialog first, then shows a network-failure error dialog, so the two dialogs do not overlap.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class MisProBindErrorListener implements com.android.volley.Response.ErrorListener {
    final MISProBingdingActivity activity;

    MisProBindErrorListener(MISProBingdingActivity misprobingdingactivity) {
      activity = misprobingdingactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
      DialogUtils.dismissProgress();
      activity.showErrorDialog("网络请求失败");
    }
}
