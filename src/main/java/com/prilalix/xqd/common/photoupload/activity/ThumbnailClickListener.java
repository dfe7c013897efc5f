/*
 * Shows a sample image when a thumbnail is tapped. It uses the view's tag as a file sign to look
 * up a resource id in the activity's demoImageMap.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.view.View;

/**
 * 页面上的缩略图被点击后的响应侦听器。<br/><br/>
 */
class ThumbnailClickListener implements View.OnClickListener{
	
	final PhotoActivityV2 activity;
	
	ThumbnailClickListener(PhotoActivityV2 activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String fileSign = (String) v.getTag();
		// A tag with no map entry is ignored. The tag must be a String, or the cast fails.
		if(activity.demoImageMap.containsKey(fileSign)){
			Integer resourceId = (Integer) activity.demoImageMap.get(fileSign);
			activity.showDemoImage(resourceId.intValue());
		}		
	}

}
