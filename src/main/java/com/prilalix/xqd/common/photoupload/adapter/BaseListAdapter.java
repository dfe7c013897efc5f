/*
 * Base adapter that keeps an activity and a list of items. It answers count, item and id queries
 * from that list, leaving getView to subclasses.
 */
package com.prilalix.xqd.common.photoupload.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    public Activity activity;
    public ArrayList<T> items = new ArrayList<T>();

    public BaseListAdapter(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * The given list is stored by reference and the view is told to refresh at once. Passing null
     * makes getCount report 0.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int paramInt) {
        return items == null ? null : items.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        // The id is just the position, so an item's id changes when items move.
        return paramInt;
    }
}
