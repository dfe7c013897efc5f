/*
 * Receives upload results and forwards them to ReadyVieoActivity's handler. On success it stores
 * the response's "url" in uploadSuccessUrl and sends code 2; on failure it sends code 3.
 */
package com.prilalix.userinfo.salesamount.activity;

import com.prilalix.xqd.common.photoupload.transfer.PhotoUploadListener;

import org.json.JSONException;
import org.json.JSONObject;

class VideoUploadCallback implements PhotoUploadListener {
	final ReadyVieoActivity outer;

	VideoUploadCallback(ReadyVieoActivity readyvieoactivity) {
		outer = readyvieoactivity;
	}

	@Override
	public void onUploadSuccess(String response) {

		// 上传成功
		if (response != null && !"".equals(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				String urlStr = jsonObject.getString("url");
				// 只保留"|"之前的地址
				if(urlStr != null && urlStr.indexOf("|") != -1) {
					outer.uploadSuccessUrl = urlStr.substring(0, urlStr.indexOf("|"));
				} else {
					outer.uploadSuccessUrl = urlStr;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Code 2 is sent even when the body is empty or the JSON fails, and then uploadSuccessUrl
		// keeps its earlier value.
		outer.handler.sendEmptyMessage(2);

	}

	@Override
	public void onUploadFailure() {
		outer.handler.sendEmptyMessage(3);

	}
}
