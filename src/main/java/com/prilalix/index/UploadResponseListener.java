/*
 * Handles the reply to the statistics upload. On success it stores HomeFragment.appLaunchTime as a
 * long preference, keyed by a resource string plus agentNo.
 */
package com.prilalix.index;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

class UploadResponseListener implements Response.Listener<String> {
    final HomeFragment fragment;

    UploadResponseListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    private void handleUploadResponse(String response) {
        CommonUtils.logWithTag("HomeFragment", "upload response：" + response);

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);

                // The success key in this reply is "@结果", with a leading @.
                if (json.has("@结果") &&
                    "1".equals(json.getString("@结果"))) {
                    // The stored value is the app launch timestamp, not the time of the reply. A
                    // failure or parse error leaves any earlier stored value in place.
                    PrefsUtils.putLongPref(fragment.getActivity(), fragment.getString(
                        R.string.upload_statistics_user_information_time) +
                        fragment.agentNo, HomeFragment.appLaunchTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleUploadResponse(response);
    }
}
