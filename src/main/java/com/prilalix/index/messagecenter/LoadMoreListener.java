package com.prilalix.index.messagecenter;

import com.prilalix.widget.MyListView;

/**
 * 加载更多监听
 * 
 */
class LoadMoreListener implements MyListView.RefreshListener {

	final MessageCenterActivity activity;

	LoadMoreListener(MessageCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		if (activity.hasMore) {
			activity.requestMessages(false);
		}
	}
}
