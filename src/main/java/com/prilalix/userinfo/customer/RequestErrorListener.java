/*
 * Handles a failed token request from CustomerServiceManager.requestToken by closing the progress
 * dialog it opened and, if the manager still holds a Context, showing a network-failure toast.
 */
package com.prilalix.userinfo.customer;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class RequestErrorListener implements Response.ErrorListener {
    final CustomerServiceManager manager;

    RequestErrorListener(CustomerServiceManager manager) {
        this.manager = manager;
    }

    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        if (this.manager.context != null) {
            Toast.makeText(this.manager.context, "网络请求失败", Toast.LENGTH_SHORT).show();
        }

    }
}
