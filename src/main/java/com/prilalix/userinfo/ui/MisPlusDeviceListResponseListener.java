/*
 * Caches the raw device-list reply for MISPlusBindingActivity. When the JSON has "结果" equal to
 * "1", the whole response string is stored in preferences under the device_response string
 * followed by userCode. Other replies and parse errors change nothing and show nothing to the
 * user.
 */
package com.prilalix.userinfo.ui;

import cn.net.dacaishen.R;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MisPlusDeviceListResponseListener implements com.android.volley.Response.Listener {
    final MISPlusBindingActivity activity;

    MisPlusDeviceListResponseListener(MISPlusBindingActivity meminfoactivity) {
      activity = meminfoactivity;
    }

    public void parseResponse(String s) {
      CommonUtils.logMessage((new StringBuilder()).append("绑定列表 数据response：")
              .append(s).toString());
      try {
        JSONObject jsonobject = new JSONObject(s);
        if (jsonobject.has("结果")) {
          String s2 = jsonobject.getString("结果");

          if ("1".equals(s2)) {

            // The stored value is the full unparsed JSON text, so anything that reads it must
            // parse it again.
            PrefsUtils.putStringPref(activity, (new StringBuilder()).append(
                    activity.getResources().getString(R.string.device_response))
                    .append(activity.userCode).toString(), s);
          }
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
