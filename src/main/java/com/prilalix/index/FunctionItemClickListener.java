/*
 * Item-click listener for the top grid: the position indexes fragment.topGridItems and that
 * FunctionItem goes to handleFunctionClick. The list order therefore has to match the order in
 * which the grid shows items.
 */
package com.prilalix.index;

import android.view.View;
import android.widget.AdapterView;

import com.prilalix.model.FunctionItem;

class FunctionItemClickListener implements AdapterView.OnItemClickListener {
    final HomeFragment fragment;

    FunctionItemClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FunctionItem itemData = fragment.topGridItems.get(position);
        fragment.handleFunctionClick(itemData);
    }
}
