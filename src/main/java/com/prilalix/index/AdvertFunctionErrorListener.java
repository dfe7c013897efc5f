/*
 * Volley error callback that keeps a HomeFragment reference and ignores any failed request.
 */
package com.prilalix.index;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AdvertFunctionErrorListener implements Response.ErrorListener {
    final HomeFragment fragment;

    AdvertFunctionErrorListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The error is dropped without logging it or notifying the fragment.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
