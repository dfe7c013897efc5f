/*
 * Volley success callback for RootPlugin's sales-amount request: it closes the progress dialog,
 * logs the body, and acts on the JSON "结果" field.
 */
package com.prilalix.plugin;

import android.content.Intent;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.userinfo.login.ui.LoginActivity;

import org.json.JSONObject;

class SalesAmountListener implements Response.Listener<String>{
	final RootPlugin plugin;

	SalesAmountListener(RootPlugin plugin) {
	this.plugin = plugin; 
	}

	public void handleSalesAmountResponse(String response)
	{
	DialogUtils.dismissProgress();
	CommonUtils.logMessage("getSalesAmount response："+ response);
	// A null body only closes the dialog.
	if (response != null)
		try
		{
		JSONObject jsonObject = new JSONObject(response);
		// Result "1" opens SalesAmountActivity with the whole reply; "-1" starts the login screen
		// and then clears saved user data; any other value shows the description field as a toast.
		if (jsonObject.has("结果") && ("1".equals(jsonObject.getString("结果"))))
		{
			plugin.openSalesAmount(response);
		}
		else
			if (jsonObject.has("结果") && ("-1".equals(jsonObject.getString("结果"))))
			{
				plugin.cordova.getActivity().startActivity(new Intent(plugin.cordova.getActivity(), LoginActivity.class));
				CommonUtils.clearUserInfo(plugin.cordova.getActivity());
			} else {
				plugin.showToast(jsonObject.getString("结果描述"));
			}
		}
		catch (Exception e)
		{
			// Unparseable JSON, a missing description or any exception from the branches above
			// falls through to the data-error toast.
			e.printStackTrace();
			plugin.showToast("数据异常");
		}
	}

	@Override
	public void onResponse(String response)
	{
	handleSalesAmountResponse((String)response);
	}
}
