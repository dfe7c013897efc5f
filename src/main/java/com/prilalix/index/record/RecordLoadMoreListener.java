/*
 * Asks for the next page when the list's load-more callback fires, only while hasMore holds and
 * page is below pageCount, reusing the activity's current filter and dates.
 */
package com.prilalix.index.record;

import com.prilalix.widget.MyListView;

class RecordLoadMoreListener implements MyListView.RefreshListener{
	final RecordActivity activity;
	RecordLoadMoreListener(RecordActivity recordActivity) {
		activity = recordActivity;
	}
	@Override
	public void onRefresh() {
		//当前页小于总页数时加载更多
		if(activity.hasMore && activity.page < activity.pageCount) {
			activity.requestRecords(false, activity.filterStr,false,activity.timeBefore,activity.timeAfter);	//加载下一页
		}
	}
}
