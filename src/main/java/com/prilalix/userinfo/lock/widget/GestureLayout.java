package com.prilalix.userinfo.lock.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the point grid and decides what a drawn pattern is. In check mode it is compared with the
 * stored pattern (success or fail); in entry mode it is handed on to be kept.
 */
public class GestureLayout extends FrameLayout {

	private final boolean check;
	private final String password;
	private final GestureInputView.GestureInputListener listener;
	private final GestureInputView inputView;
	private final Runnable reset = new Runnable() {
		@Override
		public void run() {
			inputView.clear();
		}
	};
	private long delay;

	public GestureLayout(Context context, boolean check, String password,
			GestureInputView.GestureInputListener listener) {
		super(context);
		this.check = check;
		this.password = password;
		this.listener = listener;
		inputView = new GestureInputView(context, this);
		addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the grid into the screen's container, filling it. */
	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** After each later pattern, the drawing clears by itself after this many milliseconds; 0 leaves it. */
	public void setDelay(long delay) {
		this.delay = delay;
	}

	/** Clears the drawing after the given milliseconds. */
	public void resetAfter(long delayMs) {
		cancelReset();
		postDelayed(reset, delayMs);
	}

	void cancelReset() {
		removeCallbacks(reset);
	}

	void onPattern(String pattern) {
		if (delay > 0) {
			resetAfter(delay);
		}
		listener.onPatternInput(pattern);
		if (!check) {
			listener.onPatternComplete(pattern);
		} else if (pattern.equals(password)) {
			listener.onPatternSuccess();
			listener.onDeleteClick();
		} else {
			inputView.showWrong();
			listener.onPatternFail();
		}
	}
}
