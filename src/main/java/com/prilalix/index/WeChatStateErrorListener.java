/*
 * Error callback for the WeChat payment state check: it closes the progress dialog, re-enables
 * weixinPaymentText so it can be tapped again, and toasts the network failure.
 */
package com.prilalix.index;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class WeChatStateErrorListener implements Response.ErrorListener {
    final HomeFragment fragment;

    WeChatStateErrorListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        fragment.weixinPaymentText.setEnabled(true);
        fragment.showToast("网络请求失败");
    }
}
