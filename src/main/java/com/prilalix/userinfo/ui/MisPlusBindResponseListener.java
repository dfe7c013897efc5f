/*
 * Parses the server's JSON reply to a binding request for MISPlusBindingActivity. When "结果" is
 * "1", it saves the reader name and deviceNo as the default bound device, queries the binding
 * status again and shows the result text. Any other value shows that text as an error. Malformed
 * JSON shows a data-error dialog, and a reply without "结果" is only logged.
 */
package com.prilalix.userinfo.ui;

import android.text.TextUtils;

import cn.net.dacaishen.R;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MisPlusBindResponseListener implements
        com.android.volley.Response.Listener {
    final MISPlusBindingActivity activity;

    MisPlusBindResponseListener(MISPlusBindingActivity meminfoactivity) {
      activity = meminfoactivity;
    }

    public void parseResponse(String s) {
      CommonUtils.logMessage("bindMISPro: response = " + s);
      // A null body does nothing at all.
      if (s != null) {
        try {
          JSONObject jsonobject = new JSONObject(s);
          if (jsonobject.has("结果")) {
            DialogUtils.dismissProgress();
            // The result description is kept on the activity, so the success dialog and the error
            // dialog both read it from there.
            activity.unusedText = jsonobject.getString("结果描述");
            String s2 = jsonobject.getString("结果");

            if ("1".equals(s2)) {
              String as1[] = new String[2];
              as1[0] = Constants.cardReaderPlusName;
              as1[1] = activity.deviceNo;
              // For example, with deviceNo 123 the stored value is cardReaderPlusName followed by
              // ",123". The key is the bind_deivce_default string followed by agentNo.
              String s3 = TextUtils.join(",", as1);
              PrefsUtils.putStringPref(activity,
                      (new StringBuilder()).append(
                              activity.getString(R.string.bind_deivce_default)).append(activity.agentNo)
                              .toString(), s3);
              activity.queryBindingStatus();
              activity.showBindCheckDialog(activity.unusedText);
            } else {
              activity.showErrorDialog(activity.unusedText);
            }
          } else {
            DialogUtils.dismissProgress();
            CommonUtils.logMessage("数据异常");
          }
        } catch (JSONException jsonexception) {
          CommonUtils.logMessage((new StringBuilder()).append("e= ")
                  .append(jsonexception.toString()).toString());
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
