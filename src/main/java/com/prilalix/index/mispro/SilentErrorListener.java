/*
 * Volley error callback that discards the failure entirely; unlike the other error listeners, it
 * leaves any progress dialog open.
 */
package com.prilalix.index.mispro;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Error listener that ignores errors. */
class SilentErrorListener implements Response.ErrorListener {

    final MISProSwipeCardActivity activity;

    SilentErrorListener(MISProSwipeCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
