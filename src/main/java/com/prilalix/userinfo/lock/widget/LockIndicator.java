package com.prilalix.userinfo.lock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small 3 x 3 grid that shows the points of a pattern (digits 1 to 9), as the first of the two
 * entries was drawn.
 */
public class LockIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String path = "";

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinimumWidth(90);
		setMinimumHeight(90);
	}

	public void setPath(String path) {
		this.path = path == null ? "" : path;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		for (int point = 0; point < 9; point++) {
			boolean on = path.indexOf((char) ('1' + point)) >= 0;
			paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(on ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
			canvas.drawCircle(cell * (point % 3 + 0.5f), cell * (point / 3 + 0.5f), cell / 4, paint);
		}
	}
}
