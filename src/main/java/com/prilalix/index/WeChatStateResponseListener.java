/*
 * Handles the WeChat payment state check. On result "1" it records an analytics event and stores
 * the settlement cycle and fee rate as preferences. It then shows the first-time guide dialog or
 * opens the amount input page. Other results re-enable the payment entry and show the server's
 * description in an alert.
 */
package com.prilalix.index;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

class WeChatStateResponseListener implements Response.Listener<String> {
    final HomeFragment fragment;

    WeChatStateResponseListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    private void handleWeChatStateResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("netCheckWeiChatState onResponse... " + response);

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);

                if (json.has("结果") &&
                    "1".equals(json.getString("结果"))) {
                    MobclickAgent.onEvent(fragment.getActivity(), "weichat_pay_fragment_v2");
                    PrefsUtils.putStringPref(fragment.getActivity(),
                        fragment.getString(R.string.weichat_cycle),
                        json.getString("结算周期"));
                    PrefsUtils.putStringPref(fragment.getActivity(),
                        fragment.getString(R.string.weichat_rate),
                        json.getString("交易费率"));

                    // The on_weixin_guide flag defaults to false, so the guide keeps appearing
                    // until WeixinGuideClickListener sets it. This branch does not touch
                    // weixinPaymentText; that listener re-enables it.
                    if (!PrefsUtils.getBooleanPref(fragment.getActivity(),
                        fragment.getString(R.string.on_weixin_guide), false)) {
                        fragment.showWeixinGuideDialog();
                    } else {
                        fragment.weixinPaymentText.setEnabled(true);
                        fragment.openInputAmountPage(true);
                    }
                } else {
                    fragment.weixinPaymentText.setEnabled(true);
                    DialogUtils.showAlert(fragment.getActivity(), "提示", json.getString("结果描述"),
                        null, "知道了", (com.prilalix.xqd.common.callback.ResultCallback) null, false);
                }

            } catch (JSONException e) {
                // Only JSONException is caught. The payment entry is re-enabled here as well, so a
                // malformed reply still leaves it tappable.
                fragment.weixinPaymentText.setEnabled(true);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleWeChatStateResponse(response);
    }
}
