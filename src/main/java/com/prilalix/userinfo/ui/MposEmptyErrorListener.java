/*
 * Error listener whose handler ignores Volley failures, so no progress dialog is dismissed and
 * nothing is shown.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.VolleyError;

class MposEmptyErrorListener implements com.android.volley.Response.ErrorListener {
    final MposBindingActivity activity;

    MposEmptyErrorListener(MposBindingActivity mposbindingactivity) {
      activity = mposbindingactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror) {
    }
}
