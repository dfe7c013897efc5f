/*
 * Handles the repayment-help status reply after closing the progress dialog. The 是否开通 value picks
 * the path. "1" opens HelpRepayBankListActivity. "0" passes the first entry of 结果集 to
 * openHelpRepayAgreement. Any other value toasts the server's description.
 */
package com.prilalix.index;

import android.content.Intent;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.index.helppay.HelpRepayBankListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

class HelpOpenResponseListener implements Response.Listener<String> {
    final HomeFragment fragment;

    HelpOpenResponseListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    private void handleHelpResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("help open response：" + response);
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);

                // Only the presence of the result key is checked here; its value is not compared.
                if (json.has("结果")) {
                    // optString does not throw when the key is absent, so such a reply falls
                    // through to the description toast.
                    String isOpened = json.optString("是否开通");

                    if ("1".equals(isOpened)) {
                        Intent tmpIntent = new Intent(fragment.getActivity(), HelpRepayBankListActivity.class);
                        fragment.getActivity().startActivity(tmpIntent);
                    } else if ("0".equals(isOpened)) {
                        JSONArray resultArray = json.getJSONArray("结果集");
                        // An empty 结果集 array makes getJSONObject(0) throw, which lands in the
                        // catch and shows the data-error toast.
                        JSONObject resultObject = resultArray.getJSONObject(0);
                        fragment.openHelpRepayAgreement(resultObject);
                    } else {
                        String message = json.getString("结果描述");
                        fragment.showToast(message);
                    }
                } else {
                    fragment.showToast("结果未知");
                }
            } catch (Exception e) {
                e.printStackTrace();
                fragment.showToast("数据异常");
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleHelpResponse(response);
    }
}
