/*
 * Menu handler that opens ApplicationSwingSetsProfileActivity with the activity's what and url as
 * extras. It then finishes the current activity through ActivityStack and returns true to mark the
 * click handled.
 */
package com.prilalix.userinfo.ui;

import android.content.Intent;
import android.view.MenuItem;

import com.prilalix.common.base.ActivityStack;

class SwingSetsMenuClickListener implements MenuItem.OnMenuItemClickListener {

	final ApplicationSwingSetsActivity activity;

	SwingSetsMenuClickListener(ApplicationSwingSetsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = new Intent(activity,
				ApplicationSwingSetsProfileActivity.class);
		intent.putExtra("what", activity.what);
		intent.putExtra("url", activity.url);
		activity.startActivity(intent);
		ActivityStack.getInstance().finishActivity(activity);
		return true;
	}

}
