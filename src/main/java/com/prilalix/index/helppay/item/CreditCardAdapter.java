/*
 * List adapter for credit cards. Each row shows the card name. A card whose state is 审核中 or 审核失败
 * hides the selection icon and shows the state text; every other card shows the icon and hides the
 * state text. Rows are inflated from list_item_repay_credit when no recycled view is given, and
 * their views are cached in a holder kept as the view tag.
 */
package com.prilalix.index.helppay.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.dacaishen.R;

import java.util.HashMap;
import java.util.List;

/**
 * 展示底层信用卡
 */
public class CreditCardAdapter extends BaseAdapter{
	
	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	final class CreditViewHolder {
		// 卡名
		TextView nameView;
		// 审核状态
		TextView stateView;
		// 选中状态标识
		ImageView radioView;
	}
	
	private Context context;
	private List<CreditCard> cards;
	private LayoutInflater inflater;
    private HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>(); 
	
	/**
	 * Card being bound, reassigned at the start of each getView.
	 */
	private CreditCard currentCard;
	
	public CreditCardAdapter(Context context,List<CreditCard> cards){
		this.context = context;
		this.cards = cards;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.cards.size();
	}

	@Override
	public Object getItem(int position) {
		return this.cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CreditViewHolder holder = new CreditViewHolder();
		currentCard = (CreditCard) this.cards.get(position);
		if(convertView ==null) {
			
			convertView = inflater.inflate(R.layout.list_item_repay_credit, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_credit_card_name);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_repay_state);
			holder.radioView = (ImageView) convertView.findViewById(R.id.item_radio_iv);
			convertView.setTag(holder);
		}else {
			
			holder = (CreditViewHolder) convertView.getTag();
		}
		//设置每一条记录item
		holder.nameView.setText(currentCard.getCardName());
		// Both branches set the visibility of both views, since a recycled row may arrive in
		// either state.
		if("审核中".equals(currentCard.getState()) || "审核失败".equals(currentCard.getState())) {
			holder.radioView.setVisibility(View.GONE);
			holder.stateView.setVisibility(View.VISIBLE);
			holder.stateView.setText(currentCard.getState());
		}else {
			holder.radioView.setVisibility(View.VISIBLE);
			holder.stateView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
