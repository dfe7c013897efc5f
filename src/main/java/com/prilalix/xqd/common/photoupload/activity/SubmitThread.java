/*
 * Calls the activity's submitUploadCounts on a background thread, so the submit stays off the UI
 * thread.
 */
package com.prilalix.xqd.common.photoupload.activity;

/**
 * 提交数据的线程。<br/><br/>
 */
class SubmitThread extends Thread{
	
	final SubmitCallback submitCallback;
	
	SubmitThread(SubmitCallback submitCallback){
		this.submitCallback = submitCallback;
	}
	
	@Override
	public void run() {
		submitCallback.activity.submitUploadCounts();
	}

}
