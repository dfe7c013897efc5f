/*
 * Turns the server's reply to the delete-gesture request into an outcome on
 * GestureCloseVerifyActivity. Volley calls onResponse, which passes the text to handleResponse. A
 * success code ends verification through finishVerifySuccess, and every other outcome shows a
 * toast.
 */
package com.prilalix.userinfo.lock;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class DeleteResponseListener implements Response.Listener<String> {
    final GestureCloseVerifyActivity activity;

    DeleteResponseListener(GestureCloseVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    public void handleResponse(String response) {
        // The dialog is dismissed before parsing, so it also closes when parsing throws or the
        // response is null.
        DialogUtils.dismissProgress();

        CommonUtils.logMessage("response：" + response);

        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);

                // A 结果 of "1" means success. A 结果 of "0" asks the user to retry. Any other value,
                // or a missing 结果, shows the server's 结果描述 text.
                if ((obj.has("结果")) && "1".equals(obj.getString("结果"))) {
                    activity.finishVerifySuccess();

                } else if ((obj.has("结果")) && "0".equals(obj.getString("结果"))) {
                    activity.showToast("删除手势密码失败，请重试");
                } else {
                    activity.showToast(obj.getString("结果描述"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // This branch is reached when the JSON is malformed or 结果描述 is missing.
                activity.showToast("数据异常");
            }
        }
    }
}
