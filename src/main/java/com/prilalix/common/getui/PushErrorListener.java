/*
 * Volley error callback for the client-id registration request; errors are dropped with no logging
 * and no retry.
 */
package com.prilalix.common.getui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PushErrorListener implements Response.ErrorListener {
    final GeTuiBroadcastReceiver receiver;

    PushErrorListener(GeTuiBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onErrorResponse(VolleyError err) {
    }
}
