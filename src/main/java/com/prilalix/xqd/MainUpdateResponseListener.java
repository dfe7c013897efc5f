/*
 * Volley listener for MainActivity's shell update check. It parses the reply as JSON and reads
 * has_update, download_url, md5, new_shell_version, update_type and update_tip through
 * CommonUtils.getJsonStringLower. It logs them and stores all but has_update as preferences for
 * later update steps. A null reply is ignored, and any exception is only printed.
 */
package com.prilalix.xqd;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

class MainUpdateResponseListener implements Response.Listener {
    final MainActivity activity;

    MainUpdateResponseListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void handleResponse(String str) {
        CommonUtils.logMessage("response：" + str);
        if (str != null) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                // has_update is only logged here, never stored.
                String hasUpdate = CommonUtils.getJsonStringLower(jsonObject, "has_update");
                String downloadUrl = CommonUtils.getJsonStringLower(jsonObject, "download_url");
                String md5 = CommonUtils.getJsonStringLower(jsonObject, "md5");
                String newShellVersion = CommonUtils.getJsonStringLower(jsonObject, "new_shell_version");
                String updateType = CommonUtils.getJsonStringLower(jsonObject, "update_type");
                String updateTip = CommonUtils.getJsonStringLower(jsonObject, "update_tip");
                CommonUtils.logMessage("has_update: " + hasUpdate);
                CommonUtils.logMessage("download_url: " + downloadUrl);
                CommonUtils.logMessage("md5_shell: " + md5);
                CommonUtils.logMessage("update_type: " + updateType);
                CommonUtils.logMessage("update_tip_shell: " + updateTip);
                // Preference keys differ from the JSON names: download_url goes to
                // "download_url_shell", md5 to "md5_shell", new_shell_version to
                // "new_shell_version_shell" and update_tip to "update_tip_shell". Only update_type
                // keeps its own name.
                PrefsUtils.putStringPref(this.activity, "update_type", updateType);
                PrefsUtils.putStringPref(this.activity, "download_url_shell", downloadUrl);
                PrefsUtils.putStringPref(this.activity, "md5_shell", md5);
                PrefsUtils.putStringPref(this.activity, "new_shell_version_shell", newShellVersion);
                PrefsUtils.putStringPref(this.activity, "update_tip_shell", updateTip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }
}
