/*
 * Caches a cell's child lookups in a SparseArray kept as the cell's tag, so findViewById runs once
 * per id per cell.
 */
package com.prilalix.index.grid;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用的viewHolder
 * 
 */
public class ViewHolder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T findCachedView(View convertView, int viewId) {
		// The tag must hold nothing else, and the caller's expected type must match the found
		// view.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(viewId);
		if (childView == null) {
			childView = convertView.findViewById(viewId);
			viewHolder.put(viewId, childView);
		}
		return (T) childView;
	}
}
