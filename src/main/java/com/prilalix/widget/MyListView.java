/*
 * ListView with a load-more footer that calls a RefreshListener when scrolling reaches the end of
 * the list. onScroll records the last visible position and the item count, and
 * onScrollStateChanged compares them. If no load or refresh is running, more data is allowed and
 * auto-load is on, it shows the footer and calls onRefresh. The caller must call stopLoadMore when
 * loading ends, since loadMoreIng blocks any further trigger until then.
 */
package com.prilalix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.net.dacaishen.R;

public class MyListView extends ListView implements AbsListView.OnScrollListener {
	private View view;
	private RelativeLayout view_rl;
	private boolean loadMoreIng;
	private int lastVisibleItemPosition;
	private RefreshListener listener;
	private boolean boolMoreData = true;
	private int totalItemCount;
	private final int distance = 50;
	private boolean is_refreshing;
	private boolean isFromFilter;
	//是否自动加载
	private boolean autoLoadMore = true;

	public MyListView(Context context) {
		super(context);

		initView(context);
	}

	public interface RefreshListener {
		void onRefresh();
	}

	private void initView(final Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.list_fresh_footer_load_more, null);
		view_rl = (RelativeLayout) view.findViewById(R.id.footer_rl);
		addFooterView(view);
		view_rl.setVisibility(View.GONE);

		setOnScrollListener(this);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void startLoadMore() {
		loadMoreIng = true;
		boolMoreData = true;
		view_rl.setVisibility(View.VISIBLE);
	}

	public void stopLoadMore() {
		is_refreshing = false;
		loadMoreIng = false;
		view_rl.setVisibility(View.GONE);
	}

	public boolean getIsFromFilter(){
		return isFromFilter;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		// The sum is one past the last visible index and counts the footer, e.g. first 10 plus 5
		// visible gives 15, which equals a total of 15 at the end.
		lastVisibleItemPosition = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// scrollState is not checked, so any state change while at the end can trigger, including
		// the start of a new scroll.
		if (lastVisibleItemPosition >= totalItemCount) {
			if (!loadMoreIng && !is_refreshing && boolMoreData && autoLoadMore) {
				Log.i("haha", "setFooterView \u62c9\u4e86");
				startLoadMore();
				Log.i("haha", "onScrollStateChanged \u62c9\u4e86");
				// listener is not null-checked, so setOnRefreshListener must be called before the
				// user can reach the end.
				listener.onRefresh();
			}
		}

	}

	public void setIsFromFilter(boolean bo){
		isFromFilter = bo;
	}

	public void setLoadMoreIng(boolean b) {
		loadMoreIng = b;
	}

	/**
	 * 设置是否自动加载下一页
	 * @param autoLoadMore : 是否自动加载下一页
	 */
	public void setOnLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setOnRefreshListener(RefreshListener listener) {
		this.listener = listener;
	}

	public void setOnRefreshing(boolean b) {
		is_refreshing = b;
	}
}
