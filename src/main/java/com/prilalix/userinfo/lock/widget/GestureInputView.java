package com.prilalix.userinfo.lock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of 3 x 3 points. One stroke over the points makes the pattern: the points in the order
 * touched, numbered 1 to 9 row by row, for example "1235". The pattern goes to the GestureLayout
 * that holds the view when the finger lifts.
 */
public class GestureInputView extends View {

	/** What the screens hear of a drawn pattern; each takes the calls it needs. */
	public interface GestureInputListener {

		/** Every finished pattern, in either mode. */
		default void onPatternInput(String password) {
		}

		/** Entry mode: a pattern to keep. */
		default void onPatternComplete(String password) {
		}

		/** Check mode: the pattern matches the stored one. */
		default void onPatternSuccess() {
		}

		/** Check mode: the pattern doesn't match. */
		default void onPatternFail() {
		}

		/** Check mode: the pattern matched on a screen that removes the lock with it. */
		default void onDeleteClick() {
		}
	}

	private final GestureLayout owner;
	private final List<Integer> points = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean wrong;

	GestureInputView(Context context, GestureLayout owner) {
		super(context);
		this.owner = owner;
		paint.setStrokeWidth(6);
	}

	/** The points drawn so far, as the pattern string. */
	String pattern() {
		StringBuilder pattern = new StringBuilder();
		for (int point : points) {
			pattern.append(point + 1);
		}
		return pattern.toString();
	}

	void clear() {
		points.clear();
		wrong = false;
		invalidate();
	}

	void showWrong() {
		wrong = true;
		invalidate();
	}

	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int point) {
		return (getWidth() - 3 * cell()) / 2 + cell() * (point % 3 + 0.5f);
	}

	private float centerY(int point) {
		return (getHeight() - 3 * cell()) / 2 + cell() * (point / 3 + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clear();
			owner.cancelReset();
			touch(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			touch(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			if (!points.isEmpty()) {
				owner.onPattern(pattern());
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void touch(float x, float y) {
		for (int point = 0; point < 9; point++) {
			if (!points.contains(point) && Math.hypot(x - centerX(point), y - centerY(point)) < cell() / 3) {
				points.add(point);
				invalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = wrong ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x1E, 0x88, 0xE5);
		for (int i = 1; i < points.size(); i++) {
			paint.setColor(color);
			canvas.drawLine(centerX(points.get(i - 1)), centerY(points.get(i - 1)), centerX(points.get(i)),
					centerY(points.get(i)), paint);
		}
		for (int point = 0; point < 9; point++) {
			paint.setColor(points.contains(point) ? color : Color.LTGRAY);
			canvas.drawCircle(centerX(point), centerY(point), cell() / 6, paint);
		}
	}
}
