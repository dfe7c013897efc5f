/*
 * Handles the update-check reply by copying its fields into preferences and then opening the
 * update dialog. Each field is read with getJsonStringLower and logged, and five of them are
 * stored under fixed keys such as update_type and download_url_shell. showUpdateDialog runs only
 * after all five writes, so the stored values are in place before it opens.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;

import org.json.JSONObject;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

class UpdateCheckListener implements Response.Listener {
    final SettingActivity activity;

    UpdateCheckListener(SettingActivity activity){
        this.activity = activity;
    }

    public void handleUpdateResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("response：" + response);
        // A null body is dropped after the progress dialog closes, with no dialog or message.
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response); 

                String has_update = CommonUtils.getJsonStringLower(json, "has_update");
                String download_url = CommonUtils.getJsonStringLower(json,
                        "download_url");

                String md5 = CommonUtils.getJsonStringLower(json, "md5");
                String newShellVersion = CommonUtils.getJsonStringLower(json, "new_shell_version");
                String updateType = CommonUtils.getJsonStringLower(json,"update_type");
                String updateTip = CommonUtils.getJsonStringLower(json, "update_tip");

                CommonUtils.logMessage("has_update: " + has_update);
                CommonUtils.logMessage("download_url: " + download_url);
                CommonUtils.logMessage("md5_shell: " + md5);
                CommonUtils.logMessage("update_type: " + updateType);
                CommonUtils.logMessage("update_tip_shell: " + updateTip);

                PrefsUtils.putStringPref(this.activity, "update_type", updateType);
                PrefsUtils.putStringPref(this.activity, "download_url_shell", download_url);
                PrefsUtils.putStringPref(this.activity, "md5_shell", md5);
                // The stored keys differ from the JSON names: new_shell_version goes under
                // new_shell_version_shell and md5 under md5_shell, so readers must use the stored
                // names.
                PrefsUtils.putStringPref(this.activity, "new_shell_version_shell", newShellVersion);
                PrefsUtils.putStringPref(this.activity, "update_tip_shell", updateTip);

                this.activity.showUpdateDialog(this.activity);

            } catch (Exception e) {
                // Any parse or storage error is only printed: no dialog or message appears, and
                // fields written before the error stay stored.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResponse(Object response) {
        this.handleUpdateResponse((String) response);
    }

}
