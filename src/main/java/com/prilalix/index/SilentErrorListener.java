/*
 * Error callback with an empty body: a request that uses it fails with no dialog change, toast or
 * log.
 */
package com.prilalix.index;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SilentErrorListener implements Response.ErrorListener {
    final HomeFragment fragment;

    SilentErrorListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
