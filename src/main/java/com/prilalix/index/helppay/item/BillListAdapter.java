/*
 * List adapter that shows repayment bills, one row per RepayBill in the list it was given. getView
 * inflates list_item_repay_bill only when no recycled row is passed in, caches its four text views
 * in a holder stored as the view tag, and refills them on each bind, coloring the state text by
 * its value. The adapter reads the caller's list directly, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.prilalix.index.helppay.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.net.dacaishen.R;

import java.util.List;

public class BillListAdapter extends BaseAdapter {

	private Context context;
	private List<RepayBill> bills;
	private final class BillViewHolder {
		public TextView moneyView;
		public TextView cardNoView;
		public TextView stateView;
		public TextView dateView;
	}

	/**
	 * Reference to the bill being bound; it only matters within one getView call.
	 */
	private RepayBill currentItem ;
	public BillListAdapter(Context context,List<RepayBill> bills) {
		this.context = context;
		this.bills = bills;
	}
	
	
	/**
	 * Picks a color for four known states: success green, pending orange, repaid pledge blue and
	 * failure red. Any other state leaves the current text color unchanged.
	 */
	private void applyStateColor(TextView stateView,String state) {
		if("信用卡还款成功".equals(state)) {
			stateView.setTextColor(context.getResources().getColor(R.color.help_repay_tv_green));
		}else if("信用卡还款申请中".equals(state)) {
			stateView.setTextColor(context.getResources().getColor(R.color.orange));
		}else if("抵押借款已还".equals(state)) {
			stateView.setTextColor(context.getResources().getColor(R.color.help_repay_tv_blue));
		}else if("信用卡还款失败".equals(state)) {
			stateView.setTextColor(context.getResources().getColor(R.color.help_repay_tv_fail_red));
		}
	}
	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int position) {
		return bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift when items are removed or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BillViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder attached as the tag for later reuse.
		if(convertView == null) {
			holder = new BillViewHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.list_item_repay_bill,null);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_list_money);
			holder.cardNoView = (TextView) convertView.findViewById(R.id.tv_list_card_no);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_repay_state);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_repay_date);
			convertView.setTag(holder);
		}else {
			holder = (BillViewHolder) convertView.getTag();
		}
		currentItem = (RepayBill) bills.get(position);
		holder.moneyView.setText(currentItem.getMoney());
		holder.cardNoView.setText(currentItem.getCardNo());
		holder.stateView.setText(currentItem.getState());
		holder.dateView.setText(currentItem.getDate());
		applyStateColor(holder.stateView, currentItem.getState());
		return convertView;
	}

}
