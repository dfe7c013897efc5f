package com.prilalix.index.messagecenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LogErrorListener implements Response.ErrorListener{

	final MessageCenterActivity activity;

	LogErrorListener(MessageCenterActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 当请求失败时会调用
	 * 
	 * @param error
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		
		// 不处理，不提示，不让用户认识到
	}
	
}
