/*
 * Handles the Volley response to the group request. It closes progress and parses the body as
 * JSON. When "结果_new" equals "1" it passes the object to handleGroupResult; otherwise it shows the
 * "结果描述_new" text.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.android.volley.Response;

import org.json.JSONObject;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

/**
 * 请求拍照分组的操作完成后的侦听器。<br/><br/>
 */
class UploadResponseListener implements Response.Listener<String>{
	
	final PhotoActivityV2 activity;
	
	UploadResponseListener(PhotoActivityV2 activity){
		this.activity = activity;
	}
	
	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("requestGroupId response：" + response);
		// A null body is ignored once the dialog is closed.
		if (response != null) {
			try {
				JSONObject jo = new JSONObject(response);
				if (jo.has("结果_new") && "1".equals(jo.getString("结果_new"))) {
					activity.handleGroupResult(jo);
				} else {
					activity.showMessage(jo
							.getString("结果描述_new"));
				}
			} catch (Exception e) {
				// Any failure, including invalid JSON or a missing description key, ends in the
				// generic data error message.
				e.printStackTrace();
				activity.showMessage("数据异常");
			}
		}
	}

}
