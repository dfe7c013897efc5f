/*
 * ViewPager whose swipe paging can be turned off by setScrollable(false), which stops it from
 * intercepting touches so child views receive them; setCurrentPage still changes pages from code.
 */
package com.prilalix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class QdViewPager extends ViewPager {
	private boolean scrollable = true;
	
	public QdViewPager(Context context) {
		super(context);
	}

	public QdViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (scrollable) {
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}

	public void setCurrentPage(int item, boolean smoothScroll) {
		setCurrentItem(item, smoothScroll);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}
	
}
