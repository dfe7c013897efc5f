/*
 * Parses the guide-task list reply. When "结果" is "1", it copies four status flags (default "0")
 * and four message texts (default "") from the first list entry into the guide, then calls
 * refreshGuideStatus. Other results show "结果描述". Any exception shows a fixed data-error message.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class NewerGuideListListener implements Response.Listener<String> {

	final SettingNewerGuide guide;

	NewerGuideListListener(SettingNewerGuide guide) {
		this.guide = guide;
	}

	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("getNewerTaskList response："+ response);
		if (response == null) {
			return;
		}
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("结果")
					&& "1".equals(object.getString("结果"))) {
				JSONArray array = object
						.getJSONArray("新手引导列表");
				// Only element 0 is read; an empty or missing "新手引导列表" throws here and lands in
				// the catch.
				JSONObject jsonObj = (JSONObject) array.get(0);
				guide.bindStatus = CommonUtils.getJsonStringOrDefault(jsonObj, "首次成功绑定设备", "0");
				guide.tradeStatus = CommonUtils.getJsonStringOrDefault(jsonObj, "首次成功交易", "0");
				guide.urgentStatus = CommonUtils.getJsonStringOrDefault(jsonObj, "首次加急结算", "0");
				guide.withdrawStatus = CommonUtils.getJsonStringOrDefault(jsonObj, "首次成功提现", "0");
				guide.bindText = CommonUtils.getJsonStringOrDefault(jsonObj, "首次成功绑定设备信息", "");
				guide.tradeText = CommonUtils.getJsonStringOrDefault(jsonObj, "首次成功交易信息", "");
				guide.urgentText = CommonUtils.getJsonStringOrDefault(jsonObj, "首次加急结算信息", "");
				guide.withdrawText = CommonUtils.getJsonStringOrDefault(jsonObj, "首次成功提现信息", "");
				guide.refreshGuideStatus();
			} else {
				guide.showMessage(object.getString("结果描述"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			guide.showMessage("数据异常");
		}
	}

}
