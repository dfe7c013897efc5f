/*
 * Handles the reply to the WeChat shake application request: it logs the body, closes the progress
 * dialog and, when "结果" is present, opens one of two pages through UserInfoFragment.openPage with
 * the "二维码地址" value as the link.
 */
package com.prilalix.userinfo;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.userinfo.ui.ApplicationSwingSetsActivity;
import com.prilalix.userinfo.ui.ApplicationSwingSetsProfileActivity;

import org.json.JSONObject;

class SwingSetsResponseListener implements Response.Listener<String> {
    
    final UserInfoFragment fragment;
    
    SwingSetsResponseListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        CommonUtils.logMessage("response:" + response);
        DialogUtils.dismissProgress();
        if (response == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(response.toString());
            if (jsonObj.has("结果")) {
                String result = jsonObj.getString("结果");
                // getString throws if "二维码地址" is missing, even when the result is not "1" or "3".
                // The catch then tells the user that the reply could not be read.
                String mUrl = jsonObj.getString("二维码地址");
                // "1" opens the application page with flag "yes" and "3" opens the profile page
                // with flag "no"; any other result leaves the user on this screen.
                if ("1".equals(result)) {
                    fragment.openPage(fragment.getActivity(), ApplicationSwingSetsActivity.class, "yes", mUrl);
                } else if ("3".equals(result)) {
                    fragment.openPage(fragment.getActivity(), ApplicationSwingSetsProfileActivity.class, "no", mUrl);
                }
            }
        } catch (Exception e) {
            CommonUtils.logMessage("swing sets response error:" + e);
            // getActivity() returns null once the fragment is detached, so the toast is only shown
            // while it is attached.
            if (fragment.getActivity() != null) {
                fragment.showToast("数据解析失败");
            }
        }
    }
}
