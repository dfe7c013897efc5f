/*
 * Opens the filter popup from the action-bar menu item: only when the popup exists and is hidden,
 * it is shown with right gravity and chooseInAnimation starts on the detail panel; the click is
 * always consumed.
 */
package com.prilalix.index.record;

import android.view.Gravity;
import android.view.MenuItem;

class FilterMenuListener implements MenuItem.OnMenuItemClickListener{
	final RecordActivity activity;
	FilterMenuListener(RecordActivity recordActivity) {
		activity = recordActivity;
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if(activity.filterPopup != null && !activity.filterPopup.isShowing()) {
			activity.filterPopup.showAtLocation(activity.rootView, Gravity.RIGHT, 0, 0);
			activity.filterDetailView.startAnimation(activity.chooseInAnimation);
		}
		return true;
	}
}
