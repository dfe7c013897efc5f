/*
 * Opens the detail page for a tapped bill row: it takes the RecordItem at the clicked position in
 * the activity's dealList and passes its deal type and params to dispatchDealType; rows with id -1
 * are skipped.
 */
package com.prilalix.index.record;

import android.view.View;
import android.widget.AdapterView;

import com.prilalix.common.util.LogUtil;
import com.prilalix.index.record.model.RecordItem;

class RecordItemClickListener implements AdapterView.OnItemClickListener{
	final RecordActivity activity;
	RecordItemClickListener(RecordActivity recordActivity) {
		activity = recordActivity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(id != -1) {
			RecordItem item = activity.dealList.get(position);
			String dealType = item.getDealType();
			String url = item.getParams();
			LogUtil.d("dealType = " + dealType);
			activity.dispatchDealType(dealType,url);
		}	
	}
}
