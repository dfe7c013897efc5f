package com.prilalix.index.record;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 网络请求失败监听器
 */
class RecordErrorListener implements Response.ErrorListener {
    final RecordActivity activity;

    RecordErrorListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.listView.stopLoadMore();
        activity.swipeContainer.setRefreshing(false);
        activity.showToast("网络请求失败");
    }
}
