/*
 * Parses a device-list reply for MISProBingdingActivity. When "结果" is "1", it sets the swipe
 * message to a bind-success text, dismisses progress, shows the check dialog with pendingText and
 * caches the raw reply under device_response plus userCode. Otherwise it shows the server's
 * description as an error, or a data-error message if the JSON is bad.
 */
package com.prilalix.userinfo.ui;

import cn.net.dacaishen.R;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MisProDeviceListResponseListener implements
        com.android.volley.Response.Listener {
    final MISProBingdingActivity activity;

    MisProDeviceListResponseListener(MISProBingdingActivity misprobingdingactivity) {
      activity = misprobingdingactivity;
    }

    public void parseResponse(String s) {
      CommonUtils.logMessage((new StringBuilder()).append("绑定列表 数据response：").append(s).toString());
      try {
        JSONObject jsonobject = new JSONObject(s);
        if (jsonobject.has("结果") && "1".equals(jsonobject.getString("结果"))) {
          activity.swipeMsgView.setText("绑定成功");
          DialogUtils.dismissProgress();
          // pendingText holds the description saved when the bind reply succeeded.
          activity.showBindCheckDialog(activity.pendingText);
          PrefsUtils.putStringPref(activity, (new StringBuilder()).append(activity.getResources().getString(R.string.device_response))
                  .append(activity.userCode).toString(), s);
        } else {
          // A failure reply without "结果描述" throws here and falls through to the catch.
          String s2 = jsonobject.getString("结果描述");
          DialogUtils.dismissProgress();
          activity.showErrorDialog(s2);
        }
      } catch (JSONException jsonexception) {
        DialogUtils.dismissProgress();
        activity.showErrorDialog("数据异常");
        jsonexception.printStackTrace();
      }
    }

    @Override
    public void onResponse(Object obj) {
      parseResponse((String) obj);
    }
}
