/*
 * Feeds a list of bank cards to a list view, one row per card showing an icon, the bank name, the
 * card tail number, the arrival speed and two labels. getView stores the card for the position in
 * currentItem before calling setBankIcon and setDefaultBankVisibility, which both read that field,
 * so those helpers are only valid right after that assignment. Rows are recycled through a
 * ViewHolder kept in the view tag, which is why every field of a row is set on each call,
 * including both branches of each visibility choice.
 */
package com.prilalix.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.index.withdraw.BankCardItem;

import java.util.List;

/**
 * 银行卡adapter
 */
public class BankCardAdapter extends BaseAdapter {
    private List<BankCardItem> items;

    private Context context;

    /**
     * Card for the row that getView is filling; shared state read by the two private helpers.
     */
    private BankCardItem currentItem;

    private class ViewHolder {
        public ImageView icon;
        public TextView bankName;
        public TextView cardEndNo;
        public TextView paymentTime;
        /** 默认银行 */
        public TextView defaultBankLabel;
        /** 自动提现 */
        public TextView autoBankLabel;
    }

    /**
     * 设置银行图标
     */
    private void setBankIcon(ImageView iconView) {

        // Matches by substring in this order, and the first hit wins; for example "中国建设银行" gets
        // jianshe_bank, and a name that matches none of them gets default_bank.
        if (currentItem.getBankName().contains("招商银行")) {
            iconView.setBackgroundResource(R.drawable.zhaoshang_bank);
        } else if (currentItem.getBankName().contains("中国工商银行")) {
            iconView.setBackgroundResource(R.drawable.gongshang_bank);
        } else if (currentItem.getBankName().contains("华夏银行")) {
            iconView.setBackgroundResource(R.drawable.huaxia_bank);
        } else if (currentItem.getBankName().contains("中国建设银行")) {
            iconView.setBackgroundResource(R.drawable.jianshe_bank);
        } else if (currentItem.getBankName().contains("交通银行")) {
            iconView.setBackgroundResource(R.drawable.jiaotong_bank);
        } else if (currentItem.getBankName().contains("民生银行")) {
            iconView.setBackgroundResource(R.drawable.mingsheng_bank);
        } else if (currentItem.getBankName().contains("中国农业银行")) {
            iconView.setBackgroundResource(R.drawable.nongye_bank);
        } else if (currentItem.getBankName().contains("上海浦东发展银行")) {
            iconView.setBackgroundResource(R.drawable.pudong_bank);
        } else if (currentItem.getBankName().contains("深圳发展银行")) {
            iconView.setBackgroundResource(R.drawable.shenzhenfazhan_bank);
        } else if (currentItem.getBankName().contains("兴业银行")) {
            iconView.setBackgroundResource(R.drawable.xingye_bank);
        } else if (currentItem.getBankName().contains("中国银行")) {
            iconView.setBackgroundResource(R.drawable.zhongguo_bank);
        } else if (currentItem.getBankName().contains("中信银行")) {
            iconView.setBackgroundResource(R.drawable.zhongxin_bank);
        } else {
            iconView.setBackgroundResource(R.drawable.default_bank);
        }
    }

    /**
     * 设置默认银行,true显示，false不显示
     */
    private void setDefaultBankVisibility(TextView defaultBankLabel) {
        // Only the exact string "true" shows the label; INVISIBLE keeps its space in the row,
        // unlike the auto-withdraw label, which uses GONE.
        if ("true".equals(currentItem.getDefaultFlag())) {
            defaultBankLabel.setVisibility(View.VISIBLE);
        } else {
            defaultBankLabel.setVisibility(View.INVISIBLE);
        }
    }

    public BankCardAdapter(Context context, List<BankCardItem> items) {
        // Keeps the caller's list itself; getCount and getView read it on every call.
        this.items = items;

        this.context = context;
    }

    /**
     * 得到当前选项
     */
    public BankCardItem getEntry(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getEntry(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;
        BankCardAdapter.ViewHolder holder = null;
        currentItem = items.get(i);
        if (convertView == null) {

            holder = new BankCardAdapter.ViewHolder();

            // Inflated without a parent view, so the root layout params of bank_list_item are not
            // applied.
            rowView = LayoutInflater.from(context).inflate(R.layout.bank_list_item, null);
            holder.icon = (ImageView) rowView.findViewById(R.id.item_bank_icon);
            holder.bankName = (TextView) rowView.findViewById(R.id.item_bank_name);
            holder.cardEndNo = (TextView) rowView.findViewById(R.id.item_bank_card_end_no);
            holder.paymentTime = (TextView) rowView.findViewById(R.id.item_payment_time);
            holder.defaultBankLabel = (TextView) rowView.findViewById(R.id.item_user_default_bank);
            holder.autoBankLabel = (TextView) rowView.findViewById(R.id.item_user_auto_bank);
            rowView.setTag(holder);
        } else {
            holder = (BankCardAdapter.ViewHolder) rowView.getTag();
        }

        setBankIcon(holder.icon);

        holder.bankName.setText(currentItem.getBankName());
        // A tail number "1234" is shown as "尾号1234".
        holder.cardEndNo.setText("尾号" + currentItem.getCardEndNo());

        // Only the exact text "【实时】" counts as real-time; any other value, null included, shows
        // "非实时".
        if ("【实时】".equals(currentItem.getArrivalType())) {
            holder.paymentTime.setText("实时");
        } else {
            holder.paymentTime.setText("非实时");
        }

        // The auto-withdraw label appears only for "1"; in every other case GONE removes it from
        // the layout, so a recycled row never keeps the previous card's label.
        if ("1".equals(currentItem.getAutoWithdraw())) {
            holder.autoBankLabel.setVisibility(View.VISIBLE);
        } else {
            holder.autoBankLabel.setVisibility(View.GONE);
        }

        setDefaultBankVisibility(holder.defaultBankLabel);

        return rowView;
    }

}
