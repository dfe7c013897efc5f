/*
 * Handles the JSON reply to an mpos binding request. When "结果" is "1", snNumber joins snFilters,
 * "mpos," plus snNumber is saved as the default device under bind_deivce_default plus userCode,
 * device info is requested and message 11 goes to uiHandler. Any other reply posts message -1
 * carrying the server's description, or the default failure text.
 */
package com.prilalix.userinfo.ui;

import android.os.Message;

import cn.net.dacaishen.R;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MposBindResponseListener implements
        com.android.volley.Response.Listener {
    final MposBindingActivity activity;

    MposBindResponseListener(MposBindingActivity mposbindingactivity) {
      activity = mposbindingactivity;
    }

    public void parseResponse(String s) {
      CommonUtils.logMessage((new StringBuilder()).append("requestBinding: response = ").append(s).toString());
      String errorMessage = "数据获取失败";
      // A null response sends no message at all.
      if (s != null) {
        try {
          JSONObject jsonobject = new JSONObject(s);
          if (jsonobject.has("结果") && "1".equals(jsonobject.getString("结果"))) { // 成功
            activity.snFilters.add(activity.snNumber);
            String s3 = (new StringBuilder()).append("mpos")
                    .append(",").append(activity.snNumber).toString();
            PrefsUtils.putStringPref(activity,
                    (new StringBuilder()).append(activity.getString(R.string.bind_deivce_default)).append(activity.userCode)
                            .toString(), s3);
            activity.requestDeviceInfo();
            activity.uiHandler.sendEmptyMessage(11);
            return;
          }
          if (jsonobject.has("结果描述")) {
            errorMessage = jsonobject.getString("结果描述");
          }
        } catch (JSONException jsonexception) {
          CommonUtils.logMessage((new StringBuilder()).append("e= ").append(jsonexception.toString()).toString());
          // A parse error shows a data-error dialog here and still falls through to send message
          // -1 with the default text.
          activity.showErrorDialog("数据异常");
        }

        Message respMsg = new Message();
        respMsg.what = -1;
        respMsg.obj = errorMessage;
        activity.uiHandler.sendMessage(respMsg);
      }
    }

  @Override
  public void onResponse(Object obj) {
    parseResponse((String) obj);
  }
}
