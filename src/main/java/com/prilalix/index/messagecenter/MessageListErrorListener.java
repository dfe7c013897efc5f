package com.prilalix.index.messagecenter;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MessageListErrorListener implements Response.ErrorListener{

	final MessageCenterActivity activity;

	MessageListErrorListener(MessageCenterActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 当请求失败时会调用
	 * 
	 * @param error
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		
		// 提示用户
		Toast.makeText(activity.getContext(), "网络请求失败", Toast.LENGTH_SHORT).show();

		activity.swipeRefreshLayout.setRefreshing(false);
		activity.listView.stopLoadMore();
	}
	
}
