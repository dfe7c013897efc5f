/*
 * Binds SalesAmountItem entries to list rows, each row showing the item's name, its code and an
 * optional value line. Rows are reused, and their text views are cached in a ViewHolder kept in
 * the row's tag.
 */
package com.prilalix.userinfo.salesamount.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.userinfo.salesamount.model.SalesAmountItem;
import com.prilalix.xqd.common.photoupload.adapter.BaseListAdapter;

public class AmountListAdapter extends BaseListAdapter<SalesAmountItem> {

	public AmountListAdapter(Activity act) {
		super(act);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// items and activity come from BaseListAdapter.
		SalesAmountItem item = items.get(position);
		// A row is inflated and its views looked up only when no recycled view is offered;
		// otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.select_amount_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.TextView_amount_title);
			holder.resourcesView = (TextView) convertView.findViewById(R.id.TextView_amount_resources);			
			holder.remarkView =(TextView) convertView.findViewById(R.id.TextView_amount_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (item != null) {
			holder.titleView.setText(item.getName());
			holder.resourcesView.setText(item.getCode());
			// Both branches set visibility because a recycled row may still carry the previous
			// item's state. A null or empty value hides the remark line.
			if (item.getValue() != null &&!"".equals(item.getValue())) {
				holder.remarkView.setText(item.getValue());
				holder.remarkView.setVisibility(View.VISIBLE);
			}else {
				holder.remarkView.setVisibility(View.GONE);
			}

		}
		return convertView;
	}
	
	/**
	 * Being static, the holder keeps no reference to the adapter.
	 */
	static class ViewHolder{
		public TextView titleView;
		public TextView resourcesView;
		public TextView remarkView;
	}
}
