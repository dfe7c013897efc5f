/*
 * Click handler for the WeChat guide's button. It re-enables the payment entry, closes and clears
 * the fullscreen dialog, and opens the amount page. It then saves the on_weixin_guide flag, so
 * WeChatStateResponseListener skips the guide from then on.
 */
package com.prilalix.index;

import android.view.View;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;

class WeixinGuideClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    WeixinGuideClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.weixinPaymentText.setEnabled(true);
        fragment.fullscreenDialog.cancel();
        fragment.fullscreenDialog = null;
        fragment.openInputAmountPage(true);

        PrefsUtils.putBooleanPref(fragment.getActivity(),
            fragment.getString(R.string.on_weixin_guide), true);
    }
}
