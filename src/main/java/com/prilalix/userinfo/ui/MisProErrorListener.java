/*
 * Volley error listener that only dismisses the progress dialog. Unlike the bind error listener,
 * it shows no message, so the user is not told of the failure.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class MisProErrorListener implements com.android.volley.Response.ErrorListener {
    final MISProBingdingActivity activity;

    MisProErrorListener(MISProBingdingActivity misprobingdingactivity) {
      activity = misprobingdingactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
      DialogUtils.dismissProgress();
    }
}
