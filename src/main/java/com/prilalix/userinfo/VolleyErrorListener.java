/*
 * Error callback for the sales-limit request: on any Volley error it closes the progress dialog
 * and shows a fixed failure message through the fragment's showToast.
 */
package com.prilalix.userinfo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

/**
 * volley请求错误消息
 */
class VolleyErrorListener implements Response.ErrorListener {

    final UserInfoFragment fragment;
    
    VolleyErrorListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        fragment.showToast("网络请求失败");
    }
}
