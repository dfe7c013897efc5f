/*
 * Handles broadcasts from the push SDK, keyed by an integer "action" extra. For action 10001 the
 * payload is decoded as UTF-8 JSON. If its cmd is LINK and a user code is stored, its body is
 * opened in QDWebViewActivity. For action 10002 the client id is compared with the stored one, and
 * only a new id is stored and registered with the server through VolleyNetwork. onReceive writes
 * the action field before handlePayload reads it.
 */
package com.prilalix.common.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.net.dacaishen.R;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.QDWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getui push broadcast
 */
public class GeTuiBroadcastReceiver extends BroadcastReceiver {
    /**
     * Last action code received; handlePayload checks that it is still 10001 before opening the
     * web view.
     */
    private int action = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonUtils.logMessage("################onReceive");
        Bundle bd = intent.getExtras();
        CommonUtils.logMessage("onReceive() action=" + bd.getInt("action"));
        action = bd.getInt("action");

        // Any action code other than the two below is logged and ignored.
        switch (bd.getInt("action")) {
            case 10001:
                CommonUtils.logMessage("#####GET_MSG_DATA");
                // 获取透传数据
                byte[] payload = bd.getByteArray("payload");
                handlePayload(context, payload);
                break;

            case 10002:
                CommonUtils.logMessage("#####GET_CLIENTID");
                String cid = bd.getString("clientid");
                CommonUtils.logMessage("#####GET_CLIENTID--clientid：" + cid);
                handleClientId(cid, context);
                CommonUtils.logMessage("Got ClientID:" + cid);
                break;

            default:
                break;
        }
    }

    private void handlePayload(Context context, byte[] payload) {
        try {
            // A null payload makes this constructor throw, and the catch below only prints the
            // stack trace.
            String strPayload = new String(payload, "utf-8");
            CommonUtils.logMessage("strPayload：" + strPayload);
            if (null != strPayload) {
                JSONObject jobjPayload = new JSONObject(strPayload);
                // getString throws JSONException when cmd or body is missing, so a payload lacking
                // either key is dropped by the catch.
                String cmd = jobjPayload.getString("cmd");
                String body = jobjPayload.getString("body");
                CommonUtils.logMessage("#####cmd:" + cmd);
                CommonUtils.logMessage("#####BODY:" + body);

                String userCode = PrefsUtils.getStringPref(
                        context,
                        context.getString(R.string.user_code),
                        "");

                // Only a LINK command with a non-empty stored user code does anything; other
                // commands are parsed and logged, then ignored.
                if (!"LINK".equalsIgnoreCase(cmd)) {
                } else {
                    if (action == 10001) {
                        if (!"".equals(userCode)) {
                            // The parsed payload is serialised back to a string and parsed again
                            // in startWebView.
                            startWebView(context, jobjPayload.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleClientId(String cid, Context context) {
        String clientId = PrefsUtils.getStringPref(context, "client_id", "");
        // An empty stored id always leads to registration; a stored id equal to cid ends here
        // without a request.
        if (!"".equals(clientId) && cid.equals(clientId)) {
            CommonUtils.logMessage("*****");
            return;
        }
        registerClientId(context, cid);
    }

    private void startWebView(Context context, String strPayload) {
        CommonUtils.logMessage("IndesActivity--strPayload:" + strPayload);
        if (!"".equals(strPayload)) {
            try {
                // Clears the stored "jobjPayload" preference before the page is opened.
                PrefsUtils.putStringPref(context, "jobjPayload", "");
                JSONObject jobjPayload = new JSONObject(strPayload);
                String body = jobjPayload.getString("body");
                Intent intent = new Intent(context, QDWebViewActivity.class);
                intent.putExtra("webtype", 32);
                intent.putExtra("params", body);
                // The receiver's context is not an Activity, so the new-task flag is required to
                // start one from it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册个推的clientid
     *
     * @param context
     */
    private void registerClientId(Context context, String cid) {

        String userCode = PrefsUtils.getStringPref(context, context.getString(R.string.user_code), "");
        // The id is saved before the user-code check. Without a user code it is stored but never
        // sent, and handleClientId then skips that same id on later broadcasts.
        PrefsUtils.putStringPref(context, "client_id", cid);
        if (!"".equals(userCode)) {

            String reqParams
                    = ParamBuilder.getPushRegisterParam(
                    context,
                    cid,
                    userCode,
                    Build.MANUFACTURER);

            // The network instance is looked up using the context's class name.
            VolleyNetwork netStart = VolleyNetwork
                    .getInstance(context, context.getClass().getName());

            CommonUtils.logMessage("netGeTuiCidreq：" + reqParams);

            netStart.setBaseUrl(Constants.apiUrl);
            netStart.setTimeoutMs(30000);
            // Neither listener acts on the result, so a failed registration is not retried and the
            // id stays stored.
            netStart.sendRequest(
                    reqParams,
                    new PushResponseListener(this),
                    new PushErrorListener(this));
        }
    }
}
