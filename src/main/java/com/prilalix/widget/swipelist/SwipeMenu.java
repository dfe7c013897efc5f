package com.prilalix.widget.swipelist;

import java.util.ArrayList;
import java.util.List;

/**
 * The items behind one row of a SwipeMenuListView, in the order they were added; an item's index
 * is what the click listener receives.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
