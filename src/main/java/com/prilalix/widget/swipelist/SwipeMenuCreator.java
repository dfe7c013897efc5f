package com.prilalix.widget.swipelist;

/**
 * Fills the menu that each row of a SwipeMenuListView shows when slid.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
