/*
 * Thread whose run method only calls processCapture on the activity given at construction.
 */
package com.prilalix.common.capture;

class FocusThread extends Thread
{
	final CaptureActivity	owner;

	FocusThread(CaptureActivity paramCaptureActivity)
	{
		owner = paramCaptureActivity;
	}

	@Override
	public void run()
	{
		owner.processCapture();
	}
}
