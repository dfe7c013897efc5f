/*
 * Handles a reply that carries a page URL. The progress dialog closes first, and on result "1" the
 * URL field goes to openNanjingSsdPage. Other codes open nothing.
 */
package com.prilalix.index;

import com.android.volley.Response;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.CommonUtils;

import org.json.JSONObject;

class TerminalResponseListener implements Response.Listener<String> {
    final HomeFragment fragment;

    TerminalResponseListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    private void handleTerminalResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("netGetTerminal response：" + response);

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);

                if (json.has("结果") && "1".equals(json.getString("结果"))) {
                    // A successful reply without the URL key throws here and shows the
                    // data-exception toast, and no page opens.
                    String url = json.getString("URL");
                    fragment.openNanjingSsdPage(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                fragment.showToast("数据异常");
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleTerminalResponse(response);
    }
}
