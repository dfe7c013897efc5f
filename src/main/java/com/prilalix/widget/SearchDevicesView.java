package com.prilalix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scanning animation of the mPOS binding screen: a radar line that turns about the view's
 * centre while the view is shown.
 */
public class SearchDevicesView extends View {

	private static final int STEP_DEGREES = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int degrees = 0;

	public SearchDevicesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
		paint.setStrokeWidth(4f);
	}

	/** Puts the line back at its start. */
	public void resetRotation() {
		degrees = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		double radians = Math.toRadians(degrees);
		float radius = Math.min(cx, cy);
		canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(radians)), cy + (float) (radius * Math.sin(radians)),
				paint);
		if (getVisibility() == VISIBLE) {
			degrees = (degrees + STEP_DEGREES) % 360;
			postInvalidateDelayed(30);
		}
	}
}
