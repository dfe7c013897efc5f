/*
 * Volley listener for a client-id registration reply. It parses the reply as JSON and saves the
 * client id as a preference keyed by the activity's userCode. It saves only when the "结果" field is
 * "成功" or "已注册". Malformed JSON prints a stack trace and stores nothing, and any other reply also
 * leaves an earlier stored id untouched.
 */
package com.prilalix.xqd;

import android.content.Context;

import com.android.volley.Response;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ClientIdSaveListener implements Response.Listener {
    final IndexActivity activity;
    final Context context;
    final String clientId;

    ClientIdSaveListener(IndexActivity indexActivity, Context context, String clientId) {
        this.activity = indexActivity;
        this.context = context;
        this.clientId = clientId;
    }

    public void handleResponse(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.has("结果")) {
                String jsonString = jsonObject.getString("结果");
                if ("成功".equals(jsonString) || "已注册".equals(jsonString)) {
                    // The key is per user: userCode "u1" gives the key "u1client_id".
                    PrefsUtils.putStringPref(this.context, this.activity.userCode + "client_id", this.clientId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }
}
