/*
 * Handles the reply to the sales-limit request that UserInfoFragment sends: it closes the progress
 * dialog, parses the body as JSON and branches on the "结果" field. "1" opens SalesAmountActivity
 * with the agent number, the ticket and the raw reply; "-1" sends the user to LoginActivity and
 * clears stored user info; any other value is shown as a toast taken from "结果描述".
 */
package com.prilalix.userinfo;

import android.content.Intent;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.userinfo.login.ui.LoginActivity;
import com.prilalix.userinfo.salesamount.activity.SalesAmountActivity;

import org.json.JSONObject;

/**
 * 获取收款限额回调
 */
class SalesAmountResponseListener implements Response.Listener<String> {
    
    final UserInfoFragment fragment;
    
    final String agentNo;
    
    final String userTicket;
    
    SalesAmountResponseListener(UserInfoFragment fragment, String agentNo, String userTicket) {
        this.fragment = fragment;
        this.agentNo = agentNo;
        this.userTicket = userTicket;
    }

    @Override
    public void onResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("getSalesAmount response：" + response);
        if (response == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response.toString());
            // If "结果" is absent, the final else branch runs; a missing "结果描述" then throws into the
            // catch, which shows "数据异常".
            if (json.has("结果") && "1".equals(json.getString("结果"))) {
                Intent intent = new Intent(fragment.getActivity(), SalesAmountActivity.class);
                intent.putExtra("agentno", agentNo);
                intent.putExtra("userticket", userTicket);
                // The whole reply string is passed on, not the parsed JSONObject.
                intent.putExtra("resultJson", response);
                fragment.startActivity(intent);
            } else if (json.has("结果") && "-1".equals(json.getString("结果"))) {
                fragment.getActivity().startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
                // 清除用户信息
                CommonUtils.clearUserInfo(fragment.getActivity());
            } else {
                fragment.showToast(json.getString("结果描述"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            fragment.showToast("数据异常");
        }
    }
}
