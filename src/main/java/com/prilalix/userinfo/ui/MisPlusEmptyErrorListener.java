/*
 * Error listener whose handler ignores Volley failures, so no progress dialog is dismissed and
 * nothing is shown.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.VolleyError;

class MisPlusEmptyErrorListener implements com.android.volley.Response.ErrorListener {
    final MISPlusBindingActivity activity;

    MisPlusEmptyErrorListener(MISPlusBindingActivity meminfoactivity) {
      activity = meminfoactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
    }
}
