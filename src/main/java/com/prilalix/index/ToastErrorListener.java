/*
 * Error callback that closes the progress dialog, then shows the network-failure toast with Toast
 * directly on the fragment's activity instead of the fragment's showToast helper.
 */
package com.prilalix.index;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class ToastErrorListener implements Response.ErrorListener {
    final HomeFragment fragment;

    ToastErrorListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        Toast.makeText(fragment.getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
    }
}
