/*
 * When a row of SelectAmountActivity's list is tapped, takes the SalesAmountItem at that position
 * in amountItems and requests the photo list for its remark.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.view.View;
import android.widget.AdapterView;

import com.prilalix.userinfo.salesamount.model.SalesAmountItem;

/**
 * Item的监听事件
 */
class SalesAmountItemClickListener implements AdapterView.OnItemClickListener {
	final SelectAmountActivity outer;

	SalesAmountItemClickListener(SelectAmountActivity selectamountactivity) {
		outer = selectamountactivity;
	}

	/**
	 * position indexes amountItems directly, so that list must hold the same items in the same
	 * order as the tapped list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击选中
		SalesAmountItem salesAmountItem = (SalesAmountItem) outer.amountItems.get(position);
		// Stored before requestPhotoList runs.
		outer.currentMark  = salesAmountItem.getRemark();
		outer.requestPhotoList(outer.currentMark);
	}

}
