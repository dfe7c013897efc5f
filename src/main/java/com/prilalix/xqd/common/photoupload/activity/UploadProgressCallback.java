/*
 * Forwards every upload event to PhotoActivityHandler without filtering by file sign, so the grid
 * screen sees all uploads. Arguments are packed into a JSONObject and tagged 2 for progress, 3 for
 * completion and 4 for failure, matching the handler's cases.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.xqd.common.photoupload.transfer.UploadListener;

/**
 * 用来接收上传过程的s监听回调函数。<br/><br/>
 */
class UploadProgressCallback implements UploadListener{
	
	final PhotoActivityV2 activity;
	
	UploadProgressCallback(PhotoActivityV2 activity){
		this.activity = activity;
	}

	@Override
	public void onUploadComplete(String filesign, int type) {
		Message msg = new Message();
		JSONObject data = new JSONObject();
		try {
			data.put("filesign", filesign);
			data.put("type", type);
			msg.obj =  data;
			// Code 3 makes the handler remove the entry and redraw the group numbered by type.
			msg.what = 3;
			activity.handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onUploadProgress(String filesign, int currIndex,
			int packageCount, int type) {
		Message msg = new Message();
		JSONObject data = new JSONObject();
		try {
			data.put("filesign", filesign);
			data.put("index", currIndex);
			data.put("package_count", packageCount);
			data.put("type", type);
			msg.obj =  data;
			// Code 2 makes the handler call addPhotoToItem with index and package_count.
			msg.what = 2;
			activity.handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	@Override
	public void onUploadFailed(String filesign, int type) {
		Message msg = new Message();
		JSONObject data = new JSONObject();
		try {
			data.put("filesign", filesign);
			data.put("type", type);
			msg.obj =  data;
			// Code 4 shows the network warning toast, puts the photo back into its group and drops
			// its upload-hash entry.
			msg.what = 4;
			activity.handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

}
