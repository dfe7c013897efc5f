/*
 * Waits up to two seconds on the owner's lock and ends early if notified. If focusDone is still
 * false, it starts autoFocus without a callback and reports success itself. It then always clears
 * focusDone.
 */
package com.prilalix.common.capture;

class FocusTimeoutTask implements Runnable
{
	final CaptureActivity	owner;

	FocusTimeoutTask(CaptureActivity paramCaptureActivity)
	{
		owner = paramCaptureActivity;
	}

	@Override
	public void run()
	{
		synchronized (owner.lock)
		{
			// 等2秒
			try
			{
				owner.lock.wait(2000);
			} catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			// 如果没有自动焦点，直接拍照
			if (!owner.focusDone)
			{
				try
				{
					owner.camera.autoFocus(null);
					owner.onAutoFocus(true, owner.camera);
				} catch (Exception e)
				{
				}
			}
			owner.focusDone = false;
		}
	}
}
