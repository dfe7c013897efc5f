/*
 * Handles the device lookup reply. The progress dialog closes first, even on a null body. On
 * result "1" the raw reply is cached for the current agent, and the bound device type is derived
 * from that reply.
 */
package com.prilalix.index;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

class DeviceResponseListener implements Response.Listener<String> {
    final HomeFragment fragment;

    DeviceResponseListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    private void handleDeviceResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("netGetTerminal response：" + response);

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);

                if (json.has("结果") && "1".equals(json.getString("结果"))) {
                    // The whole response string is stored, not a parsed part of it, under the
                    // device_response resource string plus agentNo.
                    PrefsUtils.putStringPref(fragment.getActivity(),
                        fragment.getActivity().getResources().getString(R.string.device_response) +
                        fragment.agentNo, response);
                    // getBoundDeviceType receives the same raw response, and its result becomes
                    // deviceDefaultType. Other result codes leave both the cache and the field
                    // unchanged.
                    fragment.deviceDefaultType = CommonUtils.getBoundDeviceType(fragment.getActivity(),
                        fragment.agentNo, response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                fragment.showToast("数据异常");
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleDeviceResponse(response);
    }
}
