package com.prilalix.userinfo.lock.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A stroke over the grid becomes the pattern that the screens' callbacks read. */
@RunWith(RobolectricTestRunner.class)
public class GestureLayoutTest {

	private final List<String> heard = new ArrayList<String>();
	private final GestureInputView.GestureInputListener listener = new GestureInputView.GestureInputListener() {
		@Override
		public void onPatternComplete(String password) {
			heard.add("complete " + password);
		}

		@Override
		public void onPatternSuccess() {
			heard.add("success");
		}

		@Override
		public void onPatternFail() {
			heard.add("fail");
		}

		@Override
		public void onDeleteClick() {
			heard.add("delete");
		}
	};

	@Test
	public void checkModeComparesWithTheStoredPattern() {
		GestureLayout layout = grid(true, "1235");

		draw(layout, 0, 1, 2, 4);
		draw(layout, 0, 4, 8);

		assertEquals(List.of("success", "delete", "fail"), heard);
	}

	@Test
	public void entryModeHandsOnThePointsInTheOrderTouched() {
		GestureLayout layout = grid(false, "");

		// Down the left column, then across the bottom; passing a point twice counts it once.
		draw(layout, 0, 3, 6, 7, 6, 8);

		assertEquals(List.of("complete 14789"), heard);
	}

	/** The grid laid out 300 x 300, so that point p sits at the centre of cell p. */
	private GestureLayout grid(boolean check, String password) {
		FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
		GestureLayout layout = new GestureLayout(container.getContext(), check, password, listener);
		layout.setParentView(container);
		container.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		container.layout(0, 0, 300, 300);
		return layout;
	}

	private static void draw(GestureLayout layout, int... points) {
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			layout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 50 + 100 * (points[i] % 3),
					50 + 100 * (points[i] / 3), 0));
		}
		int last = points[points.length - 1];
		layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 50 + 100 * (last % 3),
				50 + 100 * (last / 3), 0));
	}
}
