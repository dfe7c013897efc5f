/*
 * Handles a tap on a photo grid cell. For a cell whose isFinished() is true, it starts a camera
 * capture to the adapter's upload target, unless the group is flagged complete in preferences.
 * Otherwise it reloads the record from the database and opens its preview. It writes userId,
 * uploadTag or pendingIndex on the activity before calling into it, so the activity methods can
 * read those fields.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.photoupload.adapter.PhotoGridAdapter;
import com.prilalix.xqd.common.photoupload.dao.DaoProvider;
import com.prilalix.xqd.common.photoupload.state.UploadFile;
import com.prilalix.xqd.common.photoupload.state.UploadPackage;

/**
 * 各种类别的照片列表单击后的事件侦听器。<br/><br/>
 */
class GridItemClickListener implements AdapterView.OnItemClickListener{
	
	final PhotoActivityV2 activity;
	
	GridItemClickListener(PhotoActivityV2 activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		PhotoGridAdapter adapter = (PhotoGridAdapter) parent.getAdapter();
		// The mode is stored before either branch, so both the camera path and the preview path
		// see the mode of the tapped grid.
		activity.userId = adapter.getMode();
		
		ArrayList<UploadPackage> items = adapter.getItems();
		UploadFile listener = adapter.getListener();
		
		UploadPackage item = items.get(position);
		if(item.isFinished()) {
			// 当前分组已经提交过，则不允许执行补拍操作
			if(PrefsUtils.getBooleanPref(activity, activity.groupGid + "complete", false)){
				activity.showMessage("已经提交过不能再次拍摄了");
			} else {
				// File type "系统" selects the system camera. Every other type goes through the
				// in-app capture paths below.
				if("系统".equals(listener.getFileType())) {
					activity.uploadTag = listener.getFilePath();
					activity.startSystemCamera(listener.getFileSign(), "");
				}else {
					activity.uploadTag = listener.getFilePath();		
					// Devices with SDK below 9, or a release string that isValidVersion accepts,
					// use startCapture. Other devices use startTakePicture with the file sign and
					// path.
					if (Build.VERSION.SDK_INT < 9) {	
						activity.startCapture();
					} else if (CommonUtils.isValidVersion(Build.VERSION.RELEASE)) {		
						activity.startCapture();
					} else {		
						activity.startTakePicture(listener.getFileSign(), listener.getFilePath());	
					}				
				}			
			}
		} else {
			// The record is looked up by task sign, so the preview gets its database index, which
			// is kept in pendingIndex.
			UploadPackage itemInDB = DaoProvider.getInstance(activity).getImgInfoDao().findByFileSign(item.getTaskSign());
			activity.pendingIndex = itemInDB.getIndex();
			activity.openPreview(itemInDB,activity.userId);
		}		
	}

}
