/*
 * Turns PreviewProgressCallback messages into footer changes on the preview screen. Code 1 is
 * progress, 2 is done, and 3 is a failure that brings back the upload button. Other codes are
 * ignored.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片的等各种异步任务通知的消息处理器。<br/><br/>
 */
class PreviewHandler extends Handler{
	
	final PhotoUploadPrieviewActivity activity;
	
	PreviewHandler(PhotoUploadPrieviewActivity activity, Looper looper){
		super(looper);
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:										
				JSONObject jo = (JSONObject) msg.obj;
				//更新上传进度
				int currIndex;
				try {
					currIndex = jo.getInt("index");
					int packageCount = jo.getInt("package_count");
					int percent = 0;
					if(packageCount == 0) {
						percent = 0;
					} else {
						// Integer percent, for example index 3 of 8 gives 300 / 8 = 37. A zero
						// package count shows 0 instead of dividing by zero.
						percent = (int) (currIndex * 100 / packageCount);
					}				
					activity.showUploadProgress(percent);
				} catch (JSONException e) {
					e.printStackTrace();
				}					
				break;
			case 2:
				activity.showUploadDone();										
				break;
			case 3:
				activity.showUploadButton();											
				break;
		}
	}

}
