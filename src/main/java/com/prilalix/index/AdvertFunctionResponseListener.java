/*
 * Handles one of two list replies, chosen by the type given to the constructor: the function-icon
 * list or the advert list. On result "1" the chosen JSON array is saved as a string preference.
 * The key is a resource string plus the fragment's agentNo, so each agent's data is stored under a
 * separate key. Any other result is ignored, and parse errors are only printed.
 */
package com.prilalix.index;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class AdvertFunctionResponseListener implements Response.Listener<String> {
    final HomeFragment fragment;
    final String type;

    AdvertFunctionResponseListener(HomeFragment fragment, String type) {
        this.fragment = fragment;
        this.type = type;
    }

    private void handleAdvertFunctionResponse(String response) {
        if (response != null) {
            CommonUtils.logMessage("response:" + response);

            try {
                JSONObject json = new JSONObject(response);

                if (json.has("结果") && "1".equals(json.getString("结果"))) {
                    if (Constants.functionIconAction.equals(type)) {
                        JSONArray resultArray = json.getJSONArray("功能图标列表");
                        PrefsUtils.putStringPref(fragment.getActivity(),
                            fragment.getString(R.string.function_data) + fragment.agentNo,
                            resultArray.toString());
                        // Only the function-icon branch posts message 102, which makes
                        // UiUpdateHandler reload function data and rebind the grids on the main
                        // looper.
                        fragment.uiHandler.sendEmptyMessage(102);
                    } else if (Constants.advertDataAction.equals(type)) {
                        JSONArray resultArray = json.getJSONArray("广告列表");
                        // The interval from the reply is written straight into displayDelayMillis,
                        // which RefreshTimerThread uses as its sleep length.
                        fragment.displayDelayMillis = json.getInt("轮播时间间隔");
                        PrefsUtils.putStringPref(fragment.getActivity(),
                            fragment.getString(R.string.advert_data) + fragment.agentNo,
                            resultArray.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleAdvertFunctionResponse(response);
    }
}
