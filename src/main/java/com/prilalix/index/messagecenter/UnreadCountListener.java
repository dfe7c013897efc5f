package com.prilalix.index.messagecenter;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class UnreadCountListener implements Response.Listener<String> {

	final MessageCenterActivity activity;

	UnreadCountListener(MessageCenterActivity activity) {
		this.activity = activity;
	}
	
	public void handleResponse(String response) {

		// 隐藏进度条
		DialogUtils.dismissProgress();

		CommonUtils.logMessage("netGetNoReadMailCount response：" + response);

		if (response != null) {

			JSONObject json;
			try {
				json = new JSONObject(response);

				if (json.has("结果")
						&& ("1".equals(json.getString("结果")))) {
					
					String noReadMailCount = json.getString("未读数量");
					
					activity.updateUnreadIcon(Integer.valueOf(noReadMailCount));
				}

			} catch (Exception e) {
				e.printStackTrace();
				//JSON数据异常
				activity.showMessage("数据异常");
			}
		}
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}
							
}
