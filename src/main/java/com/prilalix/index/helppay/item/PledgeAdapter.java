/*
 * List adapter for pledge loan records, one row per PledgeItem. getView takes the item for the
 * position, inflates list_item_repay_pledge and caches its six text views in a holder when there
 * is no recycled row. It then writes settlement, brokerage, trade number, trade time and pay
 * method, and leaves writing and coloring the state to applyStateColor.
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

/**
 * 抵押借款信息
 */
public class PledgeAdapter extends BaseAdapter{

	private Context context;
	private List<PledgeItem> items;
	private LayoutInflater inflater;
	
	/**
	 * Item being bound; overwritten on each getView call.
	 */
	private PledgeItem currentItem;
	
	 /**
	  * Holder kept as the row's tag so recycled rows skip the findViewById lookups.
	  */
	 final class PledgeViewHolder {
        public TextView settlementView;
        public TextView brokerageView;
        public TextView stateView;
        public TextView tradeNumberView;
        public TextView tradeTimeView;
        public TextView payWayView;
    }
	
	public PledgeAdapter(Context context,List<PledgeItem> items){
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Sets the state text and colors it: 信用卡还款成功 and 抵押借款已还 are both blue here, pending is orange
	 * and failure red. An unmatched state is still written but keeps its previous color.
	 */
	private void applyStateColor(TextView stateView,String state) {
		if("信用卡还款成功".equals(state)) {
			stateView.setTextColor(context.getResources().getColor(R.color.help_repay_tv_blue));
		}else if("信用卡还款申请中".equals(state)) {
			stateView.setTextColor(context.getResources().getColor(R.color.orange));
		}else if("抵押借款已还".equals(state)) {
			stateView.setTextColor(context.getResources().getColor(R.color.help_repay_tv_blue));
		}else if("信用卡还款失败".equals(state)) {
			stateView.setTextColor(context.getResources().getColor(R.color.help_repay_tv_fail_red));
		}
		stateView.setText(state);
	}
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentItem = (PledgeItem) this.items.get(position);
		PledgeViewHolder holder ;
		if(convertView == null) {
			holder = new PledgeViewHolder();
			convertView = inflater.inflate(R.layout.list_item_repay_pledge,null);
			holder.settlementView = (TextView) convertView.findViewById(R.id.tv_help_settlement);
			holder.brokerageView = (TextView) convertView.findViewById(R.id.tv_help_brokerage);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_help_pledge_state);
			holder.tradeNumberView = (TextView) convertView.findViewById(R.id.tv_help_tradeNumber);
			holder.tradeTimeView = (TextView) convertView.findViewById(R.id.tv_help_tradeTime);
			holder.payWayView = (TextView) convertView.findViewById(R.id.tv_help_payWay);
			convertView.setTag(holder);
		}else {
			holder = (PledgeViewHolder) convertView.getTag();
		}
		//设置每一条
		holder.settlementView.setText(currentItem.getSettlement());
		holder.brokerageView.setText(currentItem.getBrokerage());
		//设置状态并根据状态设置颜色
		applyStateColor( holder.stateView,currentItem.getState());
		holder.tradeNumberView.setText(currentItem.getTradeNumber());
		holder.tradeTimeView.setText(currentItem.getTradeTime());
		holder.payWayView.setText(currentItem.getPayWay());
		
		return convertView;
	}

}
