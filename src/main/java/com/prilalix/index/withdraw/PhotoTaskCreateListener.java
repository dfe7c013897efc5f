/*
 * Handles the reply to creating the photo task for a phone-number change. Result "1" passes the
 * returned "标识" value to startUpdatePhone. Any other result shows the server's description, and
 * "-3" first shows a fixed already-registered message and finishes the activity.
 */
package com.prilalix.index.withdraw;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PhotoTaskCreateListener implements Response.Listener<String> {
    private final VerifyCodeActivity activity;

    PhotoTaskCreateListener(VerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("创建修改手机拍照任务: response = " + response);
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                // A reply without "结果" is ignored without any message.
                if (jsonObject.has("结果")) {
                    if ("1".equals(jsonObject.getString("结果"))) {
                        String biao_shi = jsonObject.getString("标识");
                        activity.startUpdatePhone(biao_shi);
                    } else {
                        // For "-3" two toasts follow each other, the fixed text and then the
                        // server description, because finish() does not return from this method.
                        if ("-3".equals(jsonObject.getString("结果"))) {
                            activity.showToast("不可以更改成已经注册过的号码");
                            activity.finish();
                        }
                        activity.showToast(jsonObject.getString("结果描述"));
                    }
                }
            }
        } catch (JSONException e) {
            activity.showToast(e.toString());
        }
    }
}
