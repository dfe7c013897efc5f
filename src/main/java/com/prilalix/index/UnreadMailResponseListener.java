/*
 * Handles the unread-mail count reply. It closes the progress dialog and, on result "1", passes
 * the parsed count to updateMessageIcon. Other codes leave the icon unchanged.
 */
package com.prilalix.index;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class UnreadMailResponseListener implements Response.Listener<String> {
    final HomeFragment fragment;

    UnreadMailResponseListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    private void handleUnreadMailResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("netGetNoReadMailCount response：" + response);

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);

                if (json.has("结果") && "1".equals(json.getString("结果"))) {
                    // The count arrives as a string. Integer.valueOf throws NumberFormatException
                    // on a non-numeric value, and the catch turns that into the data-exception
                    // toast.
                    String unreadCount = json.getString("未读数量");
                    CommonUtils.logMessage("未读数量 = " + unreadCount);
                    fragment.updateMessageIcon(Integer.valueOf(unreadCount));
                }
            } catch (Exception e) {
                e.printStackTrace();
                fragment.showToast("数据异常");
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleUnreadMailResponse(response);
    }
}
