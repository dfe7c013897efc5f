/*
 * Handles the JSON reply to a binding request for MISProBingdingActivity. Only "结果" equal to "1"
 * counts as success. In that case the description is kept in pendingText, cardReaderProName plus
 * "," plus deviceSn is stored as the default device under bind_deivce_default plus userCode, and
 * checkBinding runs with the progress dialog still showing. Every other outcome dismisses progress
 * and shows an error dialog.
 */
package com.prilalix.userinfo.ui;

import cn.net.dacaishen.R;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MisProBindResponseListener implements com.android.volley.Response.Listener {
    final MISProBingdingActivity activity;

    MisProBindResponseListener(MISProBingdingActivity misprobingdingactivity) {
      activity = misprobingdingactivity;
    }

    public void parseResponse(String s) {
      CommonUtils.logMessage((new StringBuilder()).append("bindMISPro: response = ").append(s).toString());
      if (s != null) {
        try {
          JSONObject jsonobject = new JSONObject(s);
          // A missing "结果" key is treated like a failure code and goes to the else branch.
          if (jsonobject.has("结果") && "1".equals(jsonobject.getString("结果"))) {
            activity.pendingText = jsonobject.getString("结果描述");
            String s2 = (new StringBuilder()).append(Constants.cardReaderProName)
                    .append(",").append(activity.deviceSn).toString();
            PrefsUtils.putStringPref(activity,
                    (new StringBuilder()).append(activity.getString(R.string.bind_deivce_default)).append(activity.userCode)
                            .toString(), s2);
            activity.checkBinding();
          } else {
            DialogUtils.dismissProgress();
            // If a failure reply also lacks "结果描述", getString throws and the catch shows the
            // generic data-error dialog instead.
            String s3 = jsonobject.getString("结果描述");
            activity.showErrorDialog(s3);
          }
        } catch (JSONException jsonexception) {
          CommonUtils.logMessage((new StringBuilder()).append("e= ").append(jsonexception.toString()).toString());
          DialogUtils.dismissProgress();
          activity.showErrorDialog("数据异常");
        }
      }
    }

    @Override
    public void onResponse(Object obj) {
      parseResponse((String) obj);
    }
}
