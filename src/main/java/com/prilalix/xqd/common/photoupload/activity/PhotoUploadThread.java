/*
 * Runs a single photo upload on its own thread. It passes the package to a new Uploader built with
 * the photo activity, which keeps the transfer off the UI thread.
 */
package com.prilalix.xqd.common.photoupload.activity;

import com.prilalix.xqd.common.photoupload.state.UploadPackage;
import com.prilalix.xqd.common.photoupload.transfer.Uploader;

/**
 * 进行图片上传的线程。<br/><br/>
 */
class PhotoUploadThread extends Thread{
	
	final PhotoActivityV2 activity;
	final UploadPackage photoItem;
		
	PhotoUploadThread(PhotoActivityV2 activity, UploadPackage photoItem){
		this.activity = activity;
		this.photoItem = photoItem;
	}
	
	@Override
	public void run() {
		new Uploader(this.activity).startUpload(this.photoItem);
	}
}
