/*
 * Volley error listener for IndexActivity requests that ignores every error, so a failure causes
 * no retry, message or state change.
 */
package com.prilalix.xqd;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class IndexErrorListener implements Response.ErrorListener {
    final IndexActivity activity;

    IndexErrorListener(IndexActivity indexActivity) {
        this.activity = indexActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
