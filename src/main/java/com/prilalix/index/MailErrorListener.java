/*
 * Volley error callback for a mail request: it closes the progress dialog and reports the failed
 * request with the fragment's toast helper.
 */
package com.prilalix.index;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class MailErrorListener implements Response.ErrorListener {
    final HomeFragment fragment;

    MailErrorListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        fragment.showToast("网络请求失败");
    }
}
