/*
 * Turns the first two sensor values, truncated to int, into a coarse base orientation on the
 * owner; a y of zero leaves it unchanged.
 */
package com.prilalix.common.capture;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class OrientationListener implements SensorEventListener
{
	final CaptureActivity	owner;

	OrientationListener(CaptureActivity paramCaptureActivity)
	{
		owner = paramCaptureActivity;
	}

	@Override
	public void onAccuracyChanged(Sensor paramSensor, int paramInt)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent paramSensorEvent)
	{
		int i = (int) paramSensorEvent.values[0];
		int j = (int) paramSensorEvent.values[1];
		if (j != 0)
		{
			// This uses integer division: x=3, y=9 gives 0, so UPPER since y>0; x=9, y=5 gives 1,
			// still UPPER; x=-12, y=5 gives -2, so LEFT.
			if ((i / j >= -1) && (i / j <= 1))
			{
				if (j > 0)
					owner.baseOrientation = CaptureActivity.Orientation.UPPER;
				else
					owner.baseOrientation = CaptureActivity.Orientation.LOWER;
			} else if (i > 0)
			{
				owner.baseOrientation = CaptureActivity.Orientation.RIGHT;
			} else
			{
				owner.baseOrientation = CaptureActivity.Orientation.LEFT;
			}
		}
	}
}
