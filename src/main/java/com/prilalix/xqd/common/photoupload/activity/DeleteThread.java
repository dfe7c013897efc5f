/*
 * Worker thread that deletes uploaded files off the UI thread. When done it posts code 7, so the
 * activity handler closes progress, hides the clear item and reloads data.
 */
package com.prilalix.xqd.common.photoupload.activity;

/**
 * 删除数据的线程。<br/><br/>
 */
class DeleteThread extends Thread{
	
	final DeleteCallback deleteCallback;
	
	DeleteThread(DeleteCallback deleteCallback){
		this.deleteCallback = deleteCallback;
	}
	
	@Override
	public void run() {
		deleteCallback.activity.deleteUploadedFiles();
		deleteCallback.activity.handler.sendEmptyMessage(7);
	}

}
