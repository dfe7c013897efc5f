/*
 * Feeds consumption records to a list view, building each row from a RecordItem: title, time,
 * signed amount, status colour, device icon, deal-type icon and an optional month header. Headers
 * are decided while rows are drawn. Adapter-wide flags pick the first row drawn for the current
 * month and for each calendar month, and the item is marked so it keeps its header when redrawn.
 * setSelectedDate supplies the reference date that decides which month counts as current. The
 * given list is kept, not copied, so changes to it show after notifyDataSetChanged.
 */
package com.prilalix.index.record.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.util.Constants;
import com.prilalix.index.record.model.RecordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录列表 Adapter
 */
public class RecordListAdapter extends BaseAdapter {
    /**
     * 是否为本月标示
     */
    private boolean thisMonthUnlabeled = true;
    /**
     * 是否为对应月份标示
     */
    private boolean[] monthLabelFlags = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true};
    /**
     * Never null: a null list passed to the constructor is replaced by an empty one.
     */
    private List<RecordItem> items;
    private Activity context;

    /**
     * Expected as year-month-day split on '-'; the first two fields decide which month is labelled
     * "本月". While empty, every month gets a numbered header.
     */
    private String selectedDate = "";


    public RecordListAdapter(Activity context, List<RecordItem> items) {
        super();
        this.context = context;
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<RecordItem>();
        }
    }

    /**
     * The date is only read in getView, so it affects rows drawn after this call; setting it does
     * not redraw the list.
     */
    public void setSelectedDate(String date) {
        selectedDate = date;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids follow positions rather than records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The position must be within items; the item's deal type, device type and amount drive
        // the sign and icons below.
        RecordItem item = items.get(position);
        String dealType = item.getDealType();
        String deviceType = item.getDeviceType();
        String money = item.getShowMoney();
        // A row view is inflated only when no recycled one is given; its child views are looked up
        // once and cached in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_record, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.dealTypeText = (TextView) convertView.findViewById(R.id.tv_list_item_record_dealtype);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_list_item_record_time);
            holder.moneyText = (TextView) convertView.findViewById(R.id.tv_list_item_record_money);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_list_item_record_status);
            holder.dealTypeIcon = (ImageView) convertView.findViewById(R.id.iv_record_deal_type);
            holder.deviceIcon = (ImageView) convertView.findViewById(R.id.iv_record_device_type);
            holder.titleName = (TextView) convertView.findViewById(R.id.tv_deal_record_item_title_name);
            holder.titleLine = (TextView) convertView.findViewById(R.id.tv_deal_record_item_line);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.rl_record_item_title);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.dealTypeText.setText(item.getTitle());
        holder.timeText.setText(item.getTimeDesc());
        // Incoming payment types get a plus sign and every other type gets a minus, e.g. 微信支付 with
        // 12.00 shows +12.00.
        if ("订单号付款".equals(dealType) || "微信支付".equals(dealType)
                || "京东支付".equals(dealType)|| "民生支付".equals(dealType)) {
            holder.moneyText.setText("+" + money);
        } else {
            holder.moneyText.setText("-" + money);
        }
        holder.statusText.setText(item.getStatusDesc());

        // An item time such as "2016-08-03 10:00" splits into year, month and "03 10:00"; fewer
        // than three fields, or a third field shorter than two characters, throws here.
        String[] timeInfo = item.getTime().split("-");
        String day = timeInfo[2].substring(0, 2);
        String month = timeInfo[1];
        String currentYearAndMonth = "";
        // If the selected date has fewer than three fields, the caught exception leaves
        // currentYearAndMonth empty, so no row matches the current month and every row goes
        // through the numbered-month path.
        try {
            String[] currentTimeInfo = selectedDate.split("-");
            day = currentTimeInfo[2];
            currentYearAndMonth = currentTimeInfo[0] + "-" + currentTimeInfo[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Year and month are compared together: selected "2016-08-20" and item "2015-08-03"
        // give "2016-08" and "2015-08", so the item gets its own month header.
        if (currentYearAndMonth.equals(timeInfo[0] + "-" + month)) {
            // The first current-month row drawn takes the 本月 header and is marked on the item, so
            // that row keeps it when recycled or redrawn while the other current-month rows hide
            // theirs.
            if (thisMonthUnlabeled || item.isThisMonthTitle()) {
                thisMonthUnlabeled = false;
                item.setThisMonthTitle(true);
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.titleLine.setVisibility(View.VISIBLE);
                holder.titleName.setText("本月");
            } else {
                holder.titleLayout.setVisibility(View.GONE);
                holder.titleLine.setVisibility(View.GONE);
            }
        } else {
            // The month field is parsed as 1 to 12 and used as index month-1, e.g. "08" gives 8
            // and flag slot 7; a value outside 1 to 12 throws.
            int monthIndex = Integer.parseInt(month);
            // The flags are keyed by month only, so months from different years share one: once a
            // 2014-08 row takes the "08月" header, an unmarked 2015-08 row drawn later shows none.
            if (monthLabelFlags[monthIndex - 1] || item.isMonthTitle()) {
                monthLabelFlags[monthIndex - 1] = false;
                item.setMonthTitle(true);
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.titleLine.setVisibility(View.VISIBLE);
                holder.titleName.setText(month + "月");
            } else {
                holder.titleLayout.setVisibility(View.GONE);
                holder.titleLine.setVisibility(View.GONE);
            }
        }


        // The colour comes from the first matching substring in this order, so a status containing
        // "成功" is green whatever else it contains; e.g. "处理中" matches "中" and turns orange.
        if (item.getStatusDesc().contains("成功")) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.green));
        } else if (item.getStatusDesc().contains("失败")) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.record_red));
        } else if (item.getStatusDesc().contains("中") || item.getStatusDesc().contains("未结算")) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.record_orange));
        } else if (item.getStatusDesc().contains("可加急")) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.blue_bg));
        } else {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.grey_dark));
        }
        // 判断交易所使用的设备类型
        if ("mPOS".equals(deviceType)) {
            holder.deviceIcon.setBackgroundResource(R.drawable.record_device_icon_mpos);
            holder.deviceIcon.setVisibility(View.VISIBLE);
        } else if ("小精灵".equals(deviceType)) {
            holder.deviceIcon.setBackgroundResource(R.drawable.record_device_icon_swiping_card);
            holder.deviceIcon.setVisibility(View.VISIBLE);
        } else if ("小财神pos".equals(deviceType)) {
            holder.deviceIcon.setBackgroundResource(R.drawable.record_device_icon_bpos);
            holder.deviceIcon.setVisibility(View.VISIBLE);
        } else if (Constants.cardReaderProName.equals(deviceType)) {
            holder.deviceIcon.setBackgroundResource(R.drawable.record_device_icon_mis_pro);
            holder.deviceIcon.setVisibility(View.VISIBLE);
        } else if (Constants.cardReaderPlusName.equals(deviceType)) {
            holder.deviceIcon.setBackgroundResource(R.drawable.record_device_icon_mis_plus);
            holder.deviceIcon.setVisibility(View.VISIBLE);
        } else {
            // Unknown device types hide the icon, so a recycled row does not keep the previous
            // row's icon.
            holder.deviceIcon.setVisibility(View.GONE);
        }
        // 复用的条目可能已被隐藏，先恢复显示
        holder.dealTypeIcon.setVisibility(View.VISIBLE);
        // Each known deal type sets its icon after the reset above; any other type hides the icon
        // again.
        if ("订单号付款".equals(dealType)) {
            holder.dealTypeIcon.setBackgroundResource(R.drawable.record_deal_type_swiping_card);
        } else if ("转账汇款".equals(dealType)) {
            holder.dealTypeIcon.setBackgroundResource(R.drawable.record_deal_type_transfer);
        } else if ("信用卡还款".equals(dealType)) {
            holder.dealTypeIcon.setBackgroundResource(R.drawable.record_deal_type_repayment);
        } else if ("手机充值".equals(dealType)) {
            holder.dealTypeIcon.setBackgroundResource(R.drawable.record_deal_type_phone_pay);
        } else if ("水费".equals(dealType)) {
            holder.dealTypeIcon.setBackgroundResource(R.drawable.record_deal_type_water);
        } else if ("电费".equals(dealType)) {
            holder.dealTypeIcon.setBackgroundResource(R.drawable.record_deal_type_electricityicon);
        } else if ("燃气费".equals(dealType)) {
            holder.dealTypeIcon.setBackgroundResource(R.drawable.record_deal_type_gay);
        } else if ("Q币充值".equals(dealType)) {
            holder.dealTypeIcon.setBackgroundResource(R.drawable.record_deal_type_qq);
        } else if ("微信支付".equals(dealType)) {
            holder.dealTypeIcon.setBackgroundResource(R.drawable.record_deal_type_weichat_pay);
        } else if ("提现".equals(dealType)) {
            holder.dealTypeIcon.setBackgroundResource(R.drawable.record_deal_type_withdraw);
        } else if ("游戏点卡".equals(dealType)) {
            holder.dealTypeIcon.setBackgroundResource(R.drawable.record_deal_type_game_pay);
        } else if ("京东支付".equals(dealType)) {
            holder.dealTypeIcon.setBackgroundResource(R.drawable.record_deal_type_jd_pay);
        } else if ("民生支付".equals(dealType)) {
            holder.dealTypeIcon.setBackgroundResource(R.drawable.record_deal_type_msf_pay);
        } else {
            holder.dealTypeIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds a row's child views in its tag, so findViewById runs only once per inflated row and
     * not on every redraw.
     */
    static class ViewHolder {
        /**
         * 交易类型栏目绑定
         **/
        TextView dealTypeText;
        /**
         * 显示交易时间栏目绑定
         **/
        TextView timeText;
        /**
         * 显示交易金额栏目绑定
         **/
        TextView moneyText;
        /**
         * 显示交易状态栏目绑定
         **/
        TextView statusText;
        /**
         * 显示交易设备
         **/
        ImageView deviceIcon;
        /**
         * 显示交易方式
         */
        ImageView dealTypeIcon;
        /**
         * 显示本月或者日期
         */
        TextView titleName;
        /**
         * 底部灰色线条
         */
        TextView titleLine;
        /**
         * 标题栏
         */
        RelativeLayout titleLayout;

    }

}
