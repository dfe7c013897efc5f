/*
 * Handles the swipe-set application reply after closing the progress dialog. Result "1" opens
 * ApplicationSwingSetsActivity with "yes", and result "3" opens the profile activity with "no".
 * Both pages receive the QR code address.
 */
package com.prilalix.index;

import android.widget.Toast;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.userinfo.ui.ApplicationSwingSetsActivity;
import com.prilalix.userinfo.ui.ApplicationSwingSetsProfileActivity;

import org.json.JSONObject;

class QrCodeResponseListener implements Response.Listener<String> {
    final HomeFragment fragment;

    QrCodeResponseListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    private void handleQrCodeResponse(String response) {
        CommonUtils.logMessage("response:" + response);
        DialogUtils.dismissProgress();

        // The try also wraps the null check. Any failure is logged and shown as a toast made
        // directly on the activity.
        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);

                if (json.has("结果")) {
                    String applyResult = json.getString("结果");
                    // The QR address is read before the result is tested, so a reply without it
                    // throws even when no page would open.
                    String qrCodeUrl = json.getString("二维码地址");

                    if ("1".equals(applyResult)) {
                        fragment.openPageWithParams(fragment.getActivity(),
                            ApplicationSwingSetsActivity.class, "yes", qrCodeUrl);
                    } else if ("3".equals(applyResult)) {
                        fragment.openPageWithParams(fragment.getActivity(),
                            ApplicationSwingSetsProfileActivity.class, "no", qrCodeUrl);
                    }
                }
            }
        } catch (Exception e) {
            CommonUtils.logMessage("qr code response error:" + e);
            // The activity is checked because getActivity() returns null once the fragment is
            // detached.
            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(), "数据解析失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleQrCodeResponse(response);
    }
}
