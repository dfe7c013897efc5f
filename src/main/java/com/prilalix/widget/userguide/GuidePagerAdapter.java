/*
 * Supplies a fixed list of prebuilt page views to a ViewPager. Each page's key object is the View
 * itself: instantiateItem adds the view to the pager and destroyItem removes it. Each newly
 * created page gets a PageItemClickListener that passes the page's position to the adapter's
 * listener field. Until setViews is called, the list is empty and the pager shows no pages.
 */
package com.prilalix.widget.userguide;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends PagerAdapter{
	
	private List<View> views=new ArrayList<View>();
	/**
	 * This field is package-private so PageItemClickListener can read it. While it is null, page
	 * clicks are ignored.
	 */
	OnPageItemClickListener listener;
	
	public void setViews(List<View> views){
		// This stores the caller's list object itself, not a copy, so later changes to that list
		// change what getCount and the page lookups see.
		this.views=views;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(views.get(position), 0);
        // A new click listener is attached each time the page is created, replacing any earlier
        // one on the same view.
        views.get(position).setOnClickListener(new PageItemClickListener(this, position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check works because instantiateItem returns the page View itself as the
		// key object.
		return view==object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	
    public interface OnPageItemClickListener{
    	void onItemClick(int position, View clickView);
    }

}
