/*
 * Parses the JSON body of a record-list request and applies it to the activity: the list rows,
 * page count, title, empty view, and the load-more and refresh indicators. The isRefresh flag
 * decides whether the current rows are cleared before new ones are appended, so a refresh replaces
 * the list while a load-more extends it. The result code picks the path: "1" loads rows, "1001"
 * means no records, and any other code shows the server's message. A parse failure stops loading,
 * turns load-more off and shows a data error.
 */
package com.prilalix.index.record;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.index.record.model.RecordItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下拉刷新监听器
 */
class RecordResponseListener implements Response.Listener<String> {
    final RecordActivity activity;

    /**
     * Passed to updateTitle, but only when the result is "1" or "1001".
     */
    final String requestTag;
    final boolean isRefresh;

    RecordResponseListener(RecordActivity activity, String tag, boolean isRefresh) {
        this.activity = activity;
        requestTag = tag;
        this.isRefresh = isRefresh;
    }

    public void handleRefreshResult(String response) {
        if (response == null) {
            return;
        }
//		网路刷新数据
        try {
            CommonUtils.logMessage("netRefreshData:" + response);
            JSONObject jsonObject = new JSONObject(response);
            // A missing result key leaves this empty, which falls through to the error branch.
            String result = "";
            if (jsonObject.has("结果")) {
                result = jsonObject.getString("结果");
            }
            if ("1".equals(result)) {
                activity.updateTitle(requestTag);
                String time = jsonObject.getString("系统当前时间");
                // The server's current time becomes the adapter's reference date, which decides
                // which rows get the 本月 header.
                activity.adapter.setSelectedDate(time);
                // Without the page-count key, the previous pageCount is kept.
                if (jsonObject.has("总页数")) {
                    activity.pageCount = jsonObject.getInt("总页数");
                }
                JSONArray array = jsonObject.getJSONArray("消费记录列表");
                // Clearing only on refresh lets a load-more page append to the rows already shown.
                if (isRefresh) {
                    activity.dealList.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject2 = array.getJSONObject(i);
                    activity.dealList.add(new RecordItem(jsonObject2.getString("orderType"), jsonObject2.getString("time"), jsonObject2.getString("showMoney"), jsonObject2.getString("flag_desc"), jsonObject2.getString("apporderid"), jsonObject2.getString("交易方式"), jsonObject2.getString("title"), jsonObject2.getString("timeDesc")));
                }
                activity.adapter.notifyDataSetChanged();
                activity.showList();
                activity.hideLoading();
                activity.swipeContainer.setRefreshing(false);
                // Load-more is off once the page reaches the page count, e.g. page 3 of 3, and on
                // again when a refresh or another filter brings more pages.
                activity.hasMore = activity.page < activity.pageCount;
                activity.listView.setOnLoadMore(activity.hasMore);
                activity.listView.stopLoadMore();
            } else if ("1001".equals(result)) {
                activity.updateTitle(requestTag);
                // Only a refresh shows the empty view; an empty load-more page keeps the rows
                // already listed.
                if (isRefresh) {
                    activity.showEmpty();
                }
                activity.listView.stopLoadMore();
                activity.hasMore = false;
                activity.listView.setOnLoadMore(false);
                activity.swipeContainer.setRefreshing(false);
            } else {
                activity.listView.stopLoadMore();
                activity.hasMore = false;
                activity.listView.setOnLoadMore(false);
                activity.swipeContainer.setRefreshing(false);
                activity.showToast(jsonObject.getString("结果描述"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The list is redrawn because rows added before the exception stay in dealList.
            activity.adapter.notifyDataSetChanged();
            activity.listView.stopLoadMore();
            activity.hasMore = false;
            activity.listView.setOnLoadMore(false);
            activity.swipeContainer.setRefreshing(false);
            activity.showToast("数据异常");
        }
    }

    @Override
    public void onResponse(String response) {
        this.handleRefreshResult(response);
    }
}
