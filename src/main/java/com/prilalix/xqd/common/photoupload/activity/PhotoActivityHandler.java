/*
 * Applies results from upload, delete and submit work to PhotoActivityV2, running on the looper
 * given at construction. Codes 2, 3 and 4 carry the JSONObject payloads built by
 * UploadProgressCallback. Code 1 carries an UploadPackage, and code 7 follows DeleteThread. Code 5
 * marks the group complete and finishes, and code 6 shows a text message. Unknown codes are
 * ignored.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.photoupload.state.UploadPackage;

/**
 * 处理上传图片等各种异步任务的消息处理器。<br/><br/>
 */
class PhotoActivityHandler extends Handler{
	
	final PhotoActivityV2 activity;
	
	PhotoActivityHandler(PhotoActivityV2 activity, Looper looper){
		super(looper);
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 2:
				// 更新上传进度			
				if(msg.obj != null) {
					JSONObject jo = (JSONObject) msg.obj;
					try{
						activity.addPhotoToItem(jo.getString("filesign"), jo.getInt("index"), jo.getInt("package_count"), jo.getInt("type"));
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				break;
			case 1:				
				// Here the payload is an UploadPackage, not JSON. The group is refreshed before
				// onUploadSuccess runs, and the clear item is then made visible.
				if(msg.obj != null) {
					UploadPackage item = (UploadPackage) msg.obj;
					
					activity.refreshGroup(item.getPackageNumber());
					activity.onUploadSuccess(item);
					
					activity.clearMenuItem.setVisible(true);
				}	
				break;
			case 3:
				if(msg.obj != null) {
					JSONObject jo = (JSONObject) msg.obj;
					try{
						// On completion the entry is removed by file sign, and the group whose
						// number is the type is redrawn.
						activity.removeUploadEntry(jo.getString("filesign"));						
						activity.refreshGroup(jo.getInt("type"));
					}catch(JSONException e){
						e.printStackTrace();
					}
				}	
				break;
			case 4:
				Toast.makeText(activity, "网络不好，请检查网络再试", Toast.LENGTH_SHORT).show();
				if(msg.obj != null) {
					JSONObject jo = (JSONObject) msg.obj;
					try{						
						// On failure the photo is put back into its group, and its sign is removed
						// from the app-wide upload hash.
						activity.addPhotoToGroup(jo.getString("filesign"), jo.getInt("type"));
						if(activity.app.getUploadHash().containsKey(jo.getString("filesign"))){
							activity.app.getUploadHash().remove(jo.getString("filesign"));
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}	
				break;
			case 7:
				DialogUtils.dismissProgress();
				// After deletion the clear item is hidden and the intent data is reloaded, so the
				// grid is rebuilt.
				activity.clearMenuItem.setVisible(false);
				activity.loadIntentData();
				break;
			case 6:
				DialogUtils.dismissProgress();
				if(msg.obj != null) {
					activity.showMessage((String) msg.obj);
				}
				break;
			case 5:
				DialogUtils.dismissProgress();
				// 设置这个分组的完成标志，即不再允许执行补拍操作
				PrefsUtils.putBooleanPref(activity, activity.groupGid + "complete", true);
				activity.finishWithResult();				
				break;
			default:
				break;
		}
	}

}
