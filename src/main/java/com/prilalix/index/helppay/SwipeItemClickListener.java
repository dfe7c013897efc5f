/*
 * Forwards swipe-menu taps on the bank list to the activity. Only menu index 0 asks to confirm
 * deleting the card at the tapped row.
 */
package com.prilalix.index.helppay;

import com.prilalix.widget.swipelist.SwipeMenu;
import com.prilalix.widget.swipelist.SwipeMenuListView;

class SwipeItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
    final HelpRepayBankListActivity activity;
    
    SwipeItemClickListener (HelpRepayBankListActivity mActivity) {
        this.activity = mActivity;
    }
    
    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
        // Index 0 is the delete button, the single item that SwipeMenuCreatorImpl adds.
        case 0:
            // 删除项
            activity.confirmDeleteBank(position);
            break;
        default:
            break;
        }
    }
}
