package com.prilalix.index.messagecenter;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;

import org.json.JSONObject;

class MessageListListener implements Response.Listener<String> {

	final MessageCenterActivity activity;
	final boolean refresh;

	MessageListListener(MessageCenterActivity activity,boolean refresh) {
		this.activity = activity;
		this.refresh = refresh;
	}
	
	public void handleResponse(String response) {

		CommonUtils.logMessage("response:" + response);

		if (response != null) {

			JSONObject json;
			try {
				json = new JSONObject(response);

				String resultCode = "";
				if (json.has("结果")) {
					resultCode = json.getString("结果");
				}

				if ("1".equals(resultCode)) { // 交易成功，解析数据

					activity.loadingView.setVisibility(View.GONE);
					activity.noMsgImage.setVisibility(View.GONE);
					activity.swipeRefreshLayout.setRefreshing(false);
					activity.listView.stopLoadMore();

					// 解析
					activity.parseMessages(json,refresh);

				} else if ("1902".equals(resultCode)) { // 没有查询到返回记录

					activity.loadingView.setVisibility(View.GONE);
					if (refresh) {
						activity.noMsgImage.setVisibility(View.VISIBLE);
					}
					activity.hasMore = false;
					activity.listView.setOnLoadMore(false);
					activity.swipeRefreshLayout.setRefreshing(false);
					activity.listView.stopLoadMore();
					
					activity.showMessage(json.getString("结果描述"));

				} else { // 交易失败

					activity.hasMore = false;
					activity.listView.setOnLoadMore(false);
					
					Toast.makeText(activity.getContext(), json.getString("结果描述"), Toast.LENGTH_SHORT).show();

					activity.loadingView.setVisibility(View.GONE);
					activity.swipeRefreshLayout.setRefreshing(false);
					activity.listView.stopLoadMore();

				}

			} catch (Exception e) {
				
				activity.hasMore = false;
				activity.listView.setOnLoadMore(false);
				
				Toast.makeText(activity.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
				activity.swipeRefreshLayout.setRefreshing(false);
				activity.listView.stopLoadMore();
			}
		}
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}
}
