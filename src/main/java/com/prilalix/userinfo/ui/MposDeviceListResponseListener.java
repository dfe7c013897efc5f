/*
 * Handles the mpos device-list reply. Progress is dismissed first; then, if the JSON "结果" is "1",
 * the raw response text is cached in preferences under device_response followed by userCode. Other
 * results and parse errors are only logged or printed, with no dialog.
 */
package com.prilalix.userinfo.ui;

import cn.net.dacaishen.R;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MposDeviceListResponseListener implements
        com.android.volley.Response.Listener {
    final MposBindingActivity activity;

    MposDeviceListResponseListener(MposBindingActivity mposbindingactivity) {
      activity = mposbindingactivity;
    }

    public void parseResponse(String s) {
      CommonUtils.logMessage((new StringBuilder()).append("绑定列表 数据response：").append(s).toString());
      // Dismissing before parsing means the progress dialog closes even when the JSON is bad.
      DialogUtils.dismissProgress();
      try {
        JSONObject jsonobject = new JSONObject(s);
        if (jsonobject.has("结果")) {
          String s1 = jsonobject.getString("结果");
          if ("1".equals(s1))
            PrefsUtils.putStringPref(activity, (new StringBuilder()).append(
                    activity.getResources().getString(R.string.device_response))
                    .append(activity.userCode).toString(), s);
        }
      } catch (JSONException jsonexception) {
        jsonexception.printStackTrace();
      }
    }

    @Override
    public void onResponse(Object obj) {
      parseResponse((String) obj);
    }
}
