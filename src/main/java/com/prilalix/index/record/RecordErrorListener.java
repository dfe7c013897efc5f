package com.prilalix.index.record;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 网络请求失败监听器
 */
class RecordErrorListener implements Response.ErrorListener {
    final RecordActivity activity;
    final boolean isRefresh;

    RecordErrorListener(RecordActivity activity, boolean isRefresh) {
        this.activity = activity;
        this.isRefresh = isRefresh;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed load-more gives its page back, so the next one asks for the same page again.
        if (!isRefresh) {
            activity.page -= 1;
        }
        activity.listView.stopLoadMore();
        activity.swipeContainer.setRefreshing(false);
        activity.showToast("网络请求失败");
    }
}
