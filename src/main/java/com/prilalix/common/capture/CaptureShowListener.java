/*
 * Callback that QDCaptureImageView runs at the start of every onDraw, before drawing.
 */
package com.prilalix.common.capture;

public interface CaptureShowListener {
	public void onShow();
}
