/*
 * Handles a Volley request error for MISPlusBindingActivity: it dismisses the shared progress
 * dialog first, then shows a network-failure error dialog, so the two dialogs do not overlap.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class MisPlusBindErrorListener implements com.android.volley.Response.ErrorListener {
    final MISPlusBindingActivity activity;

    MisPlusBindErrorListener(MISPlusBindingActivity meminfoactivity) {
      activity = meminfoactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
      DialogUtils.dismissProgress();
      activity.showErrorDialog("网络请求失败");
    }
}
