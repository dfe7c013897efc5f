package com.prilalix.common.twodimcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lays over the camera preview: dims all but a square frame in the middle, draws the frame's
 * corners in the pay type's colour and moves a scanning line down through it.
 */
public final class ViewfinderView extends View {

	private static final long FRAME_DELAY_MS = 20L;
	private static final int LINE_STEP = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private int frameColor = Color.GREEN;
	private Drawable line;
	private int lineTop;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFrameColor(int color) {
		frameColor = color;
		invalidate();
	}

	public void setLineDrawable(int resId) {
		line = getResources().getDrawable(resId);
		invalidate();
	}

	/** Called when decoding starts again. */
	public void drawViewfinder() {
		lineTop = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int side = Math.min(width, height) * 3 / 5;
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		int corner = side / 8;
		int thick = Math.max(4, side / 60);
		for (int x : new int[] {frame.left, frame.right - corner}) {
			canvas.drawRect(x, frame.top, x + corner, frame.top + thick, paint);
			canvas.drawRect(x, frame.bottom - thick, x + corner, frame.bottom, paint);
		}
		for (int y : new int[] {frame.top, frame.bottom - corner}) {
			canvas.drawRect(frame.left, y, frame.left + thick, y + corner, paint);
			canvas.drawRect(frame.right - thick, y, frame.right, y + corner, paint);
		}

		if (line != null && side > 0) {
			lineTop = (lineTop + LINE_STEP) % side;
			int top = frame.top + lineTop;
			line.setBounds(frame.left, top, frame.right, top + thick);
			line.draw(canvas);
			postInvalidateDelayed(FRAME_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
		}
	}
}
