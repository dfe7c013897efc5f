/*
 * Parses the account-info reply and routes it by its result code. On "1" the whole JSON object
 * goes to the fragment's applyAccountInfo. On "-1" the stored user is cleared and the app goes
 * back to login. Any other code shows the server's description as a toast.
 */
package com.prilalix.index;

import android.content.Intent;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.userinfo.login.ui.LoginActivity;

import org.json.JSONObject;

class AccountInfoResponseListener implements Response.Listener<String> {
    final HomeFragment fragment;

    AccountInfoResponseListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    private void handleAccountInfoResponse(String response) {
        if (response != null) {
            CommonUtils.logMessage("netGetAccountInfo onResponse... " + response);
            // The spinner is stopped as soon as a non-null body arrives and before parsing, so it
            // is already off in every branch below.
            fragment.swipeRefresh.setRefreshing(false);

            try {
                JSONObject json = new JSONObject(response);

                if (json.has("结果") && "1".equals(json.getString("结果"))) {
                    fragment.applyAccountInfo(json);
                } else if (json.has("结果") && "-1".equals(json.getString("结果"))) {
                    fragment.showToast(json.getString("结果描述"));
                    // Stored user data is cleared before LoginActivity starts, and finish() then
                    // removes the hosting activity so Back does not return to it.
                    CommonUtils.clearUserInfo(fragment.getActivity());
                    Intent tmpIntent = new Intent(fragment.getActivity(), LoginActivity.class);
                    fragment.getActivity().startActivity(tmpIntent);
                    fragment.getActivity().finish();
                } else {
                    fragment.showToast(json.getString("结果描述"));
                    fragment.swipeRefresh.setRefreshing(false);
                }
            } catch (Exception e1) {
                fragment.showToast(e1.toString());
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleAccountInfoResponse(response);
    }
}
