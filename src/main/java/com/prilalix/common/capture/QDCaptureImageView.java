/*
 * Image view that notifies an optional listener each time it draws.
 */
package com.prilalix.common.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
* 绘制时回调监听的imageview
*/
public class QDCaptureImageView extends ImageView {
	private CaptureShowListener captureShowListener;

	public QDCaptureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// The listener runs before the image is drawn. Any exception from it or from drawing is
		// printed and swallowed, and a throwing listener also skips this frame's drawing.
		try {
			if(captureShowListener!=null){
				captureShowListener.onShow();
			}
			super.onDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnCaputreShowListener(CaptureShowListener captureShowListener){
		this.captureShowListener = captureShowListener;
	}
}
