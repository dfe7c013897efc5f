/*
 * Adapts upload broadcast callbacks into PreviewHandler messages for the preview screen. Each
 * callback packs its arguments into a JSONObject and tags it 1 for progress, 2 for complete or 3
 * for failure. It sends the message only when the file sign equals the current item's task sign,
 * so events for other photos are dropped. Messages go to the activity's handler on the main
 * looper.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.xqd.common.photoupload.transfer.UploadListener;

/**
 * 接收上传过程的s监听回调函数。<br/><br/>
 */
class PreviewProgressCallback implements UploadListener{
	
	final PhotoUploadPrieviewActivity activity;
	
	PreviewProgressCallback(PhotoUploadPrieviewActivity activity){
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
			msg.what = 2;
			// Nothing is sent while currentItem is null, for example when the database lookup
			// found no record.
			if(activity.currentItem != null && activity.currentItem.getTaskSign().equals(filesign)) {
				activity.handler.sendMessage(msg);
			}	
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
			// Code 1 makes PreviewHandler derive a percent from index and package_count.
			msg.what = 1;
			if(activity.currentItem != null && activity.currentItem.getTaskSign().equals(filesign)) {
				activity.handler.sendMessage(msg);
			}	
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
			// Code 3 makes the handler show the upload button again.
			msg.what = 3;
			if(activity.currentItem != null && activity.currentItem.getTaskSign().equals(filesign)) {
				activity.handler.sendMessage(msg);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}			
	}

}
