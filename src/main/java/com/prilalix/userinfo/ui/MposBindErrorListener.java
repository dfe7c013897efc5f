package com.prilalix.userinfo.ui;

import com.android.volley.VolleyError;

/**
 * Volley error listener that shows a network-failure error dialog. Unlike the Mis variants, it
 * does not dismiss the progress dialog itself.
 */
class MposBindErrorListener implements com.android.volley.Response.ErrorListener {
    final MposBindingActivity activity;

    MposBindErrorListener(MposBindingActivity mposbindingactivity) {
      activity = mposbindingactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
      activity.showErrorDialog("网络请求失败");
    }
}
