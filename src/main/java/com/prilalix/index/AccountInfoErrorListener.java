/*
 * Volley error callback for the account-info refresh: it stops the swipe-refresh spinner rather
 * than a progress dialog, then toasts the network-failure message.
 */
package com.prilalix.index;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AccountInfoErrorListener implements Response.ErrorListener {
    final HomeFragment fragment;

    AccountInfoErrorListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.swipeRefresh.setRefreshing(false);
        fragment.showToast("网络请求失败");
    }
}
