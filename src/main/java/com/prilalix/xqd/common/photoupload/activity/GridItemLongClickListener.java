/*
 * Long-press handler that offers to delete a grid cell whose isFinished() is false, unless the
 * group's complete flag is set. The dialog's confirm button runs DeleteConfirmCallback, which
 * reaches the activity through this listener's activity field.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.photoupload.adapter.PhotoGridAdapter;
import com.prilalix.xqd.common.photoupload.state.UploadPackage;

/**
 * 照片列表中的项被长按后的响应侦听器的实现类。<br/><br/>
 */
class GridItemLongClickListener implements AdapterView.OnItemLongClickListener{
	
	final PhotoActivityV2 activity;
	
	GridItemLongClickListener(PhotoActivityV2 activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View arg1,
			int position, long arg3) {
		PhotoGridAdapter adapter = (PhotoGridAdapter) parent.getAdapter();
		activity.userId = adapter.getMode();
		ArrayList<UploadPackage> items = adapter.getItems();
		UploadPackage item = items.get(position);
		// Finished cells are never offered for deletion.
		if(!item.isFinished()) {
			// 当前分组已经提交过，则不允许执行操作
			if(PrefsUtils.getBooleanPref(activity, activity.groupGid + "complete", false)){
				// do nothing
			}else {
				DialogUtils.showAlert(activity, "提示", "确认删除该图片？",
						"确认", "取消", new DeleteConfirmCallback(this, item), true);
				// Returning true consumes the long press. Every other path returns false and lets
				// the event pass on.
				return true;
			}
		}
		return false;
	}

}
