package com.prilalix.index;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class WeChatStateErrorListener implements Response.ErrorListener {
    final HomeFragment fragment;

    WeChatStateErrorListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.weixinPaymentText.setEnabled(true);
        fragment.showToast("网络请求失败");
    }
}
