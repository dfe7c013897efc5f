/*
 * Parses the token server's JSON reply to CustomerServiceManager.requestToken and, on success,
 * caches the token and connects to RongIM. The reply must hold code "1" and a token. The token is
 * saved under the user code plus "token", so a later startChat can skip the request.
 */
package com.prilalix.userinfo.customer;

import android.widget.Toast;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

class TokenResponseListener implements Response.Listener {
    final CustomerServiceManager manager;

    TokenResponseListener(CustomerServiceManager manager) {
        this.manager = manager;
    }

    public void handleTokenResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("netGetTerminal RongYun response received");
        // A null response only closes the dialog.
        if (response != null) {
            try {
                JSONObject resultJson = new JSONObject(response);
                if (resultJson.length() > 0) {
                    CommonUtils.logMessage("resultJson code:" + resultJson.optString("code"));
                    // For example, {"code":"1","token":"abc"} stores abc and connects, and
                    // connectRongIM reopens the progress dialog; {"code":"0","msg":"..."} falls
                    // through and shows msg in a toast.
                    if (resultJson.has("code") && "1".equals(resultJson.getString("code"))) {
                        CustomerServiceManager target = this.manager;
                        target.token = resultJson.getString("token");
                        StringBuilder tokenKey = new StringBuilder();
                        tokenKey.append(this.manager.userCode);
                        tokenKey.append("token");
                        PrefsUtils.putStringPref(this.manager.context, tokenKey.toString(), this.manager.token);
                        this.manager.connectRongIM(this.manager.token);
                        return;
                    }
                }

                if (resultJson.has("msg") && this.manager.context != null) {
                    Toast.makeText(this.manager.context, resultJson.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (this.manager.context != null) {
                    Toast.makeText(this.manager.context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    public void onResponse(Object response) {
        this.handleTokenResponse((String) response);
    }
}
