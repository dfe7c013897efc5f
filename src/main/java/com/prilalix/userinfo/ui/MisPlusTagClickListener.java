/*
 * Click listener for one device row. It reads the ResponseInfo stored as the row's tag, copies its
 * second and third values into deviceNo and deviceCode, then starts binding.
 */
package com.prilalix.userinfo.ui;

import android.view.View;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.xqd.common.bean.ResponseInfo;

class MisPlusTagClickListener implements android.view.View.OnClickListener {

    final MISPlusBindingActivity activity;
    final View view;

    MisPlusTagClickListener(MISPlusBindingActivity meminfoactivity, View view1) {
      activity = meminfoactivity;
      view = view1;
    }

    @Override
    public void onClick(View view1) {
      // Reads the tag of the view captured at construction, not the clicked view passed in.
      ResponseInfo responseinfo = (ResponseInfo) view.getTag();
      CommonUtils.logMessage((new StringBuilder()).append("点击事件")
              .append(responseinfo.getValue3()).toString());
      activity.deviceNo = responseinfo.getValue2();
      activity.deviceCode = responseinfo.getValue3();
      activity.bindDevice();
    }
}
