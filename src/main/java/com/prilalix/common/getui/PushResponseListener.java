/*
 * Volley success callback for the client-id registration; onResponse passes the response string to
 * handleResponse, which does nothing with it.
 */
package com.prilalix.common.getui;

import com.android.volley.Response;

class PushResponseListener implements Response.Listener<String> {
    final GeTuiBroadcastReceiver receiver;

    PushResponseListener(GeTuiBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onResponse(String respon) {
        handleResponse(respon);
    }

    public void handleResponse(String respon) {

    }
}
