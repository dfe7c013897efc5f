/*
 * Builds the swipe menu for each bank-list row. It adds one delete item, so that item is index 0
 * in SwipeItemClickListener.
 */
package com.prilalix.index.helppay;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import cn.net.dacaishen.R;

import com.prilalix.widget.swipelist.SwipeMenu;
import com.prilalix.widget.swipelist.SwipeMenuCreator;
import com.prilalix.widget.swipelist.SwipeMenuItem;

class SwipeMenuCreatorImpl implements SwipeMenuCreator {
    final HelpRepayBankListActivity activity;
    
    SwipeMenuCreatorImpl (HelpRepayBankListActivity mActivity) {
        this.activity = mActivity;
    }
    
    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
        // Opaque background colour with RGB values 249, 63, 37.
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                0x3F, 0x25)));
        // 90 dp is converted to pixels by the activity, so the button width follows screen
        // density.
        deleteItem.setWidth(activity.dpToPx(90));
        deleteItem.setIcon(R.drawable.ic_delete);
        menu.addMenuItem(deleteItem);
    }
}
