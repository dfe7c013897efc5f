/*
 * Volley error callback for the group request. It closes the progress dialog and shows a generic
 * network failure message, and changes no other activity state.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

/**
 * 请求拍照分组的操作失败后的侦听器。<br/><br/>
 */
class UploadErrorListener implements Response.ErrorListener{
	
	final PhotoActivityV2 activity;
	
	UploadErrorListener(PhotoActivityV2 activity){
		this.activity = activity;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.showMessage("网络请求失败");
	}

}
