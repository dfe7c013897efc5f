/*
 * Error callback for the WeChat shake request: on any Volley error it closes the cancellable
 * progress dialog and shows the same failure text as VolleyErrorListener, but builds the toast
 * itself from the fragment's activity.
 */
package com.prilalix.userinfo;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class VolleyErrorToastListener implements Response.ErrorListener {
    
    final UserInfoFragment fragment;
    
    VolleyErrorToastListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.android.volley.Response.ErrorListener#onErrorResponse(com.android.volley.VolleyError)
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        Toast.makeText(fragment.getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
    }
}
