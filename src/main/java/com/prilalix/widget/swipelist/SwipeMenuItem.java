package com.prilalix.widget.swipelist;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its icon, background and width in pixels.
 */
public class SwipeMenuItem {
	private final Context context;
	private Drawable icon;
	private Drawable background;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setIcon(int resId) {
		icon = context.getResources().getDrawable(resId);
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	Drawable getIcon() {
		return icon;
	}

	Drawable getBackground() {
		return background;
	}

	int getWidth() {
		return width;
	}
}
